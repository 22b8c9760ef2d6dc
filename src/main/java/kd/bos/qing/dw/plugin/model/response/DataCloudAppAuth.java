/*
 * Credentials of the data cloud app: its id, its secret and, on the XK path, the gateway identity
 * (null otherwise).
 */
package kd.bos.qing.dw.plugin.model.response;

import java.io.Serializable;

public class DataCloudAppAuth implements Serializable {

    private String appId;
    private String appSecret;
    private String xAcgwIdentity;

    public DataCloudAppAuth(String appId, String appSecret, String xAcgwIdentity) {
        this.appId = appId;
        this.appSecret = appSecret;
        this.xAcgwIdentity = xAcgwIdentity;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppSecret() {
        return appSecret;
    }

    public String getxAcgwIdentity() {
        return xAcgwIdentity;
    }
}
