/*
 * One application as sent to and returned by the gateway: the preset application it comes from,
 * its external id, the gateway's application id, the operator, its enable, stop, start and expiry
 * times, and its secret. Start and expiry are epoch seconds, where 0 means not set.
 */
package kd.bos.qing.dw.plugin.model.xk;

public class AppInfo {

    private String applicationId;
    //预置应用ID
    private String presetApplicationId;
    //开放平台id
    private String appExternalId;
    private String operator;
    private Long lastenabletime;
    private Long laststoptime;
    private long starTime;
    private long expireTime;
    private String appSecret;

    public AppInfo() {
    }

    public String getApplicationId() {
        return applicationId;
    }

    public void setApplicationId(String applicationId) {
        this.applicationId = applicationId;
    }

    public String getPresetApplicationId() {
        return presetApplicationId;
    }

    public void setPresetApplicationId(String presetApplicationId) {
        this.presetApplicationId = presetApplicationId;
    }

    public String getAppExternalId() {
        return appExternalId;
    }

    public void setAppExternalId(String appExternalId) {
        this.appExternalId = appExternalId;
    }

    public String getOperator() {
        return operator;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public Long getLastenabletime() {
        return lastenabletime;
    }

    public void setLastenabletime(Long lastenabletime) {
        this.lastenabletime = lastenabletime;
    }

    public Long getLaststoptime() {
        return laststoptime;
    }

    public void setLaststoptime(Long laststoptime) {
        this.laststoptime = laststoptime;
    }

    public long getStarTime() {
        return starTime;
    }

    public void setStarTime(long starTime) {
        this.starTime = starTime;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    public String getAppSecret() {
        return appSecret;
    }

    public void setAppSecret(String appSecret) {
        this.appSecret = appSecret;
    }
}
