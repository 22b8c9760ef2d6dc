/*
 * Result of publishing a custom API: its id plus the open platform id, a primitive long that reads
 * 0 when never set.
 */
package kd.bos.qing.dw.plugin.model.xk;

public class CustomApiPublishResp {

    private String apiId;
    //开放平台id
    private long apiExternalId;


    public String getApiId() {
        return apiId;
    }

    public void setApiId(String apiId) {
        this.apiId = apiId;
    }

    public long getApiExternalId() {
        return apiExternalId;
    }

    public void setApiExternalId(long apiExternalId) {
        this.apiExternalId = apiExternalId;
    }
}
