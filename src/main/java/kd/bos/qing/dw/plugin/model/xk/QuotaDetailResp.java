/*
 * Holds a quota detail reply: a tenant id paired with a list of QuotaDetailInfo entries, exposed
 * through plain getters and setters that store and return the list reference as given.
 */
package kd.bos.qing.dw.plugin.model.xk;

import java.util.List;

public class QuotaDetailResp {
    //当前租户ID
    private String tenantId;

    //配额数据列表
    private List<QuotaDetailInfo> details;

    public String getTenantId() {
        return tenantId;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    public List<QuotaDetailInfo> getDetails() {
        return details;
    }

    public void setDetails(List<QuotaDetailInfo> details) {
        this.details = details;
    }
}
