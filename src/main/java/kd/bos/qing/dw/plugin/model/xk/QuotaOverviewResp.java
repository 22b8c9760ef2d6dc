/*
 * Quota overview of a tenant: its id, the total quota and the quota used so far.
 */
package kd.bos.qing.dw.plugin.model.xk;

public class QuotaOverviewResp {

    //当前租户ID
    private String tenantId;
    //总额度
    private Long totalQuota;
    //已用额度
    private Long usedQuota;

    public String getTenantId() {
        return tenantId;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    public Long getTotalQuota() {
        return totalQuota;
    }

    public void setTotalQuota(Long totalQuota) {
        this.totalQuota = totalQuota;
    }

    public Long getUsedQuota() {
        return usedQuota;
    }

    public void setUsedQuota(Long usedQuota) {
        this.usedQuota = usedQuota;
    }
}
