/*
 * Quota of one package, as QuotaDetailResp lists it: the package, its total quota and the quota
 * used so far.
 */
package kd.bos.qing.dw.plugin.model.xk;

public class QuotaDetailInfo {

    private String packageId;
    private String packageName;
    //总额度
    private Long totalQuota;
    //已用额度
    private Long usedQuota;

    public String getPackageId() {
        return packageId;
    }

    public void setPackageId(String packageId) {
        this.packageId = packageId;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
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
