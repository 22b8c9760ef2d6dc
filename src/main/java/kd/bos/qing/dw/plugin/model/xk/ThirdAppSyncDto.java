/*
 * Holds the details of one third-party application as five plain string fields: preset application
 * id, name, external code, description and secret. Each field has a getter and setter with no
 * validation, copying or defaults, so every field stays null until it is set.
 */
package kd.bos.qing.dw.plugin.model.xk;

public class ThirdAppSyncDto {
    /**
     * 预置应用ID
     */
    private String presetApplicationId;
    /**
     * 应用名称
     */
    private String appName;
    /**
     * 应用编码
     */
    private String appExternalCode;
    /**
     * 应用描述
     */
    private String discription;
    /**
     * 密钥
     */
    private String appSecret;

    public String getPresetApplicationId() {
        return presetApplicationId;
    }

    public void setPresetApplicationId(String presetApplicationId) {
        this.presetApplicationId = presetApplicationId;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getAppExternalCode() {
        return appExternalCode;
    }

    public void setAppExternalCode(String appExternalCode) {
        this.appExternalCode = appExternalCode;
    }

    public String getDiscription() {
        return discription;
    }

    public void setDiscription(String discription) {
        this.discription = discription;
    }

    /**
     * Returns the stored secret as is; nothing here masks or encodes it.
     */
    public String getAppSecret() {
        return appSecret;
    }

    public void setAppSecret(String appSecret) {
        this.appSecret = appSecret;
    }
}
