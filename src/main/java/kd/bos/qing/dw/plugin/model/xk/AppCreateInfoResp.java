/*
 * Result of creating an application on the open platform: external and internal identifiers, the
 * app credentials, the id of the preset application, and an optional error block. Failure details
 * are never held in this class's own fields, only in the nested AppCreateInfoErrorResp.
 */
package kd.bos.qing.dw.plugin.model.xk;

public class AppCreateInfoResp {

    private String appExternalId;
    private String presetApplicationId;
    private String appId;
    private String appSecret;
    private String applicationId;
    /**
     * Null unless set; errcode and the description texts live in this nested object.
     */
    private AppCreateInfoErrorResp errorMsg;

    public AppCreateInfoResp() {
    }

    /**
     * 开放平台id
     */
    public String getAppExternalId() {
        return appExternalId;
    }

    public void setAppExternalId(String appExternalId) {
        this.appExternalId = appExternalId;
    }

    public String getPresetApplicationId() {
        return presetApplicationId;
    }

    public void setPresetApplicationId(String presetApplicationId) {
        this.presetApplicationId = presetApplicationId;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppSecret() {
        return appSecret;
    }

    public void setAppSecret(String appSecret) {
        this.appSecret = appSecret;
    }

    public String getApplicationId() {
        return applicationId;
    }

    public void setApplicationId(String applicationId) {
        this.applicationId = applicationId;
    }

    public AppCreateInfoErrorResp getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(AppCreateInfoErrorResp errorMsg) {
        this.errorMsg = errorMsg;
    }
}
