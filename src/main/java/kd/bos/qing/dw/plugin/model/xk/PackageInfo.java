/*
 * Holds one package record from the gateway as a plain bean. Its boxed Long timestamps and quotas
 * stay null when a reply omits them, while the primitive count and subscription flag default to 0
 * and false. Three derived getters turn the second-based timestamps into java.util.Date objects by
 * multiplying by 1000, returning null for missing or non-positive values, and the raw Long getters
 * and setters remain alongside them.
 */
package kd.bos.qing.dw.plugin.model.xk;

import java.util.Date;

/**
 * 包结构，兼容网关多种请求返回
 */
public class PackageInfo {
    private String packageExternalId;
    private String packageExternalCode;
    private String packageId;
    private String packageName;
    /**
     * Primitive, so an absent count reads as 0 and cannot be told apart from a package with no
     * APIs.
     */
    private int apiCount;
    private String providerName;
    private String providerCode;
    /**
     * The accessor is isHasSubscribed, so bean-based binding sees the property name as
     * hasSubscribed.
     */
    private boolean hasSubscribed;
    /**
     * Held in seconds, as getSubscribeStartDate multiplies it by 1000 to get milliseconds.
     */
    private Long subscribeStartTime;
    private Long subscribeExpireTime;
    private String description;

    private String subscribeStatus;

    private String manager;

    private String updater;

    /**
     * Also in seconds; getMTimeToDate converts it to a Date.
     */
    private Long mtime;

    /**
     * Boxed so that a missing quota stays null; callers must check for null before unboxing it.
     */
    private Long todayQuota;

    private Long usedQuota;

    /**
     * For example, mtime 60 gives a Date 60000 ms after the epoch, while 0, a negative value or
     * null gives null rather than the epoch itself.
     */
    public Date getMTimeToDate(){
        if (mtime != null && mtime > 0) {
            return new Date(mtime * 1000);
        }
        return null;
    }

    public Date getSubscribeStartDate() {
        if (subscribeStartTime != null && subscribeStartTime > 0) {
            return new Date(subscribeStartTime * 1000);
        }
        return null;
    }
    /**
     * Same rule as the start date; the multiplication overflows only for values above about 9.2e15
     * seconds.
     */
    public Date getSubscribeExpireDate() {
        if (subscribeExpireTime != null && subscribeExpireTime > 0) {
            return new Date(subscribeExpireTime * 1000);
        }
        return null;
    }

    public String getPackageExternalId() {
        return packageExternalId;
    }

    public void setPackageExternalId(String packageExternalId) {
        this.packageExternalId = packageExternalId;
    }

    public String getPackageExternalCode() {
        return packageExternalCode;
    }

    public void setPackageExternalCode(String packageExternalCode) {
        this.packageExternalCode = packageExternalCode;
    }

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

    public int getApiCount() {
        return apiCount;
    }

    public void setApiCount(int apiCount) {
        this.apiCount = apiCount;
    }

    public String getProviderName() {
        return providerName;
    }

    public void setProviderName(String providerName) {
        this.providerName = providerName;
    }

    public String getProviderCode() {
        return providerCode;
    }

    public void setProviderCode(String providerCode) {
        this.providerCode = providerCode;
    }

    public boolean isHasSubscribed() {
        return hasSubscribed;
    }

    public void setHasSubscribed(boolean hasSubscribed) {
        this.hasSubscribed = hasSubscribed;
    }

    public Long getSubscribeStartTime() {
        return subscribeStartTime;
    }

    public void setSubscribeStartTime(Long subscribeStartTime) {
        this.subscribeStartTime = subscribeStartTime;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getSubscribeStatus() {
        return subscribeStatus;
    }

    public void setSubscribeStatus(String subscribeStatus) {
        this.subscribeStatus = subscribeStatus;
    }

    public String getManager() {
        return manager;
    }

    public void setManager(String manager) {
        this.manager = manager;
    }

    public String getUpdater() {
        return updater;
    }

    public void setUpdater(String updater) {
        this.updater = updater;
    }

    public Long getMtime() {
        return mtime;
    }

    public void setMtime(Long mtime) {
        this.mtime = mtime;
    }

    public Long getSubscribeExpireTime() {
        return subscribeExpireTime;
    }

    public void setSubscribeExpireTime(Long subscribeExpireTime) {
        this.subscribeExpireTime = subscribeExpireTime;
    }

    public Long getTodayQuota() {
        return todayQuota;
    }

    public void setTodayQuota(Long todayQuota) {
        this.todayQuota = todayQuota;
    }

    public Long getUsedQuota() {
        return usedQuota;
    }

    public void setUsedQuota(Long usedQuota) {
        this.usedQuota = usedQuota;
    }
}
