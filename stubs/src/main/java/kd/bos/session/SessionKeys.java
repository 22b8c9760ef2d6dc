/*
 * Stand-in for the host platform's session keys: the name of the global session cookie, per tenant
 * and account or per tenant only. The account form refuses an empty account id.
 */
package kd.bos.session;

public final class SessionKeys {

    private static final String PREFIX = "KDSESSIONID_";

    private SessionKeys() {
    }

    public static String getGlobalCookieSessionkey(String tenantId, String accountId) {
        if (accountId == null || accountId.isEmpty()) {
            throw new IllegalArgumentException("accountId is empty");
        }
        return getGlobalCookieSessionkey(tenantId) + "_" + accountId;
    }

    public static String getGlobalCookieSessionkey(String tenantId) {
        if (tenantId == null || tenantId.isEmpty()) {
            throw new IllegalArgumentException("tenantId is empty");
        }
        return PREFIX + tenantId;
    }
}
