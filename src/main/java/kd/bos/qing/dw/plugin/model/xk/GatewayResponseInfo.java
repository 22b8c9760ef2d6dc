/*
 * Carries one parsed gateway reply: an error code, English and Chinese descriptions, a typed
 * payload, and the endpoint constant that the caller attaches afterwards.
 */
package kd.bos.qing.dw.plugin.model.xk;

import kd.bos.context.RequestContext;

public class GatewayResponseInfo<T> {
    private int errcode;
    private String description;
    private String description_cn;
    private T data;
    //网关的返回消息中并没有包含请求地址，这里手动set进去
    private GatewayApiTypeEnum apiType;
    /**
     * Zero means success, and because the int defaults to 0, a fresh instance reports success
     * until setErrcode is called.
     */
    public boolean isSuccess() {
        return this.errcode == 0;
    }

    public int getErrcode() {
        return errcode;
    }
    public void setErrcode(int errcode) {
        this.errcode = errcode;
    }
    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription_cn() {
        String lang = RequestContext.get().getLang().toString();
        // description_cn is returned under zh_CN, or when there is no description, as long as it
        // is set; otherwise description is the fallback. For example, zh_CN with only description
        // set yields description.
        return (lang.equals("zh_CN") || (description == null)) && description_cn != null ? description_cn:description;
    }

    public void setDescription_cn(String description_cn) {
        this.description_cn = description_cn;
    }

    public GatewayApiTypeEnum getApiType() {
        return apiType;
    }

    public void setApiType(GatewayApiTypeEnum apiType) {
        this.apiType = apiType;
    }
    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
