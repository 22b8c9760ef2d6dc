/*
 * Describes one published API: its identifiers, gateway and business paths, HTTP verb, timeouts,
 * sensitivity level and audit data. Several accessors normalise values on the way in or out:
 * setMethodType turns numeric codes into verbs, the timeout and sensitivity getters write defaults
 * into the field itself, and two getters turn second-based timestamps into Date. Because defaults
 * are written back on first read, a later getter call or serialization sees the filled value
 * rather than the raw input.
 */
package kd.bos.qing.dw.plugin.model.xk;

import java.util.Date;

import kd.bos.util.StringUtils;

public class ApiInfo {
    private String apiId;
    //开放平台id
    private String apiExternalId;
    private String apiExternalCode;
    private String apiName;
    //详情介绍
    private String description;
    //不含开发平台地址的api地址
    private String apiGwPath;
    //方法类型
    private String methodType;
    private String apiBizPath;
    //请求超时时间
    private int requestTimeout ;
    //响应超时时间
    private int responseTimeout ;
    private String requestPathType;
    private String sensitiveLevel;
    private String operator;
    private String updater;
    /**
     * Held in seconds, as the multiplication by 1000 in getSubscribeStartDate shows.
     */
    private Long subscribeStartTime;
    private Long mtime;
    private String bizObjectID;
    //应用id
    private String appID;

    //目录id
    private String directoryId;
    //开放平台目录id
    private String directoryExternalId;

    public String getDirectoryExternalId() {
        return directoryExternalId;
    }

    public void setDirectoryExternalId(String directoryExternalId) {
        this.directoryExternalId = directoryExternalId;
    }

    public String getDirectoryId() {
        return directoryId;
    }

    public void setDirectoryId(String directoryId) {
        this.directoryId = directoryId;
    }

    /**
     * Seconds are scaled to milliseconds for Date, so 60 becomes a Date 60000 ms after the epoch;
     * null, zero or a negative value counts as unset and yields null.
     */
    public Date getSubscribeStartDate() {
        if (subscribeStartTime != null && subscribeStartTime > 0) {
            return new Date(subscribeStartTime * 1000);
        }
        return null;
    }

    /**
     * Same conversion as getSubscribeStartDate, applied to mtime; getMtime still returns the raw
     * second count.
     */
    public Date getMTimeToDate() {
        if (mtime != null && mtime > 0) {
            return new Date(mtime * 1000);
        }
        return null;
    }

    public String getApiId() {
        return apiId;
    }

    public void setApiId(String apiId) {
        this.apiId = apiId;
    }

    public String getApiExternalId() {
        return apiExternalId;
    }

    public void setApiExternalId(String apiExternalId) {
        this.apiExternalId = apiExternalId;
    }

    public String getApiExternalCode() {
        return apiExternalCode;
    }

    public void setApiExternalCode(String apiExternalCode) {
        this.apiExternalCode = apiExternalCode;
    }

    public String getApiName() {
        return apiName;
    }

    public void setApiName(String apiName) {
        this.apiName = apiName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getApiGwPath() {
        return apiGwPath;
    }

    public void setApiGwPath(String apiGwPath) {
        this.apiGwPath = apiGwPath;
    }

    public String getMethodType() {
        return methodType;
    }

    /**
     * 方法类型编码：空值默认POST，0→GET，1、9→POST，其余原样保留
     */
    public void setMethodType(String methodType) {
        if (StringUtils.isEmpty(methodType)) {
            this.methodType = "POST";
            return;
        }
        // Mapping happens on write, so getMethodType never returns the codes 0, 1 or 9: after
        // setMethodType("9") it yields POST.
        switch (methodType) {
            case "0":
                this.methodType = "GET";
                break;
            case "1":
            case "9":
                this.methodType = "POST";
                break;
            default:
                this.methodType = methodType;
                break;
        }
    }

    public String getApiBizPath() {
        return apiBizPath;
    }

    public void setApiBizPath(String apiBizPath) {
        this.apiBizPath = apiBizPath;
    }

    /**
     * A zero or negative value, including the unset default 0, becomes 30 and is stored back, so
     * after setRequestTimeout(-5) this getter returns 30 and keeps doing so until the setter is
     * called again.
     */
    public int getRequestTimeout() {
        if (requestTimeout <= 0) {
            requestTimeout = 30;
        }
        return requestTimeout;
    }

    public void setRequestTimeout(int requestTimeout) {
        this.requestTimeout = requestTimeout;
    }

    /**
     * Same defaulting as getRequestTimeout: a responseTimeout of 0 or below is replaced by 30 in
     * the field.
     */
    public int getResponseTimeout() {
        if (responseTimeout <= 0) {
            responseTimeout = 30;
        }
        return responseTimeout;
    }

    public void setResponseTimeout(int responseTimeout) {
        this.responseTimeout = responseTimeout;
    }

    public String getRequestPathType() {
        return requestPathType;
    }

    public void setRequestPathType(String requestPathType) {
        this.requestPathType = requestPathType;
    }

    /**
     * An empty level is replaced by low and stored, so any read after this call sees low instead
     * of an empty value.
     */
    public String getSensitiveLevel() {
        if (StringUtils.isEmpty(sensitiveLevel)) {
            sensitiveLevel = "low";
        }
        return sensitiveLevel;
    }

    public void setSensitiveLevel(String sensitiveLevel) {
        this.sensitiveLevel = sensitiveLevel;
    }

    public String getOperator() {
        return operator;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public Long getMtime() {
        return mtime;
    }

    public void setMtime(Long mtime) {
        this.mtime = mtime;
    }

    public String getUpdater() {
        return updater;
    }

    public void setUpdater(String updater) {
        this.updater = updater;
    }

    public Long getSubscribeStartTime() {
        return subscribeStartTime;
    }

    public void setSubscribeStartTime(Long subscribeStartTime) {
        this.subscribeStartTime = subscribeStartTime;
    }

    public String getBizObjectID() {
        return bizObjectID;
    }

    public void setBizObjectID(String bizObjectID) {
        this.bizObjectID = bizObjectID;
    }

    public String getAppID() {
        return appID;
    }

    public void setAppID(String appID) {
        this.appID = appID;
    }
}
