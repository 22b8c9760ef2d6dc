/*
 * Stand-in for the host's stored third-party app record of the DW service.
 */
package com.kingdee.bos.qing.openapi.dw.response;

public class DW3rdAppInfo {

    private String appId;
    private String appSecret;
    private String xAcgwIdentity;
    private boolean success;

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

    public String getxAcgwIdentity() {
        return xAcgwIdentity;
    }

    public void setxAcgwIdentity(String xAcgwIdentity) {
        this.xAcgwIdentity = xAcgwIdentity;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }
}
