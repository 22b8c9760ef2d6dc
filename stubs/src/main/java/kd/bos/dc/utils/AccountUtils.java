/*
 * Stand-in for the host platform's account utilities: the tenant for a tenant id. Any non-empty id
 * is a known tenant here; an empty one has none.
 */
package kd.bos.dc.utils;

import kd.bos.tenant.TenantInfo;

public final class AccountUtils {

    private AccountUtils() {
    }

    public static TenantInfo getTenantByid(String tenantId) {
        if (tenantId == null || tenantId.isEmpty()) {
            return null;
        }
        return new TenantInfo(tenantId);
    }
}
