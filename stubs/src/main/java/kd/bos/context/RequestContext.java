/*
 * Stand-in for the host platform's request context: who is calling (tenant, account, user) and in
 * which language. The example host fills it from the context.* system properties; tests may set
 * their own.
 */
package kd.bos.context;

import kd.bos.lang.Lang;

public class RequestContext {

    private static volatile RequestContext current;

    private String tenantId;
    private String accountId;
    private long currUserId;
    private String userName;
    private Lang lang = Lang.zh_CN;

    /**
     * The current context; built from the context.* system properties when none was set.
     */
    public static RequestContext get() {
        if (current == null) {
            set(fromProperties());
        }
        return current;
    }

    public static void set(RequestContext context) {
        current = context;
    }

    public static RequestContext fromProperties() {
        RequestContext context = new RequestContext();
        context.tenantId = System.getProperty("context.tenantId", "tenant1");
        context.accountId = System.getProperty("context.accountId", "account1");
        context.currUserId = Long.parseLong(System.getProperty("context.userId", "1"));
        context.userName = System.getProperty("context.userName", "administrator");
        context.lang = Lang.from(System.getProperty("context.lang", "zh_CN"));
        return context;
    }

    public String getTenantId() {
        return tenantId;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public long getCurrUserId() {
        return currUserId;
    }

    public void setCurrUserId(long currUserId) {
        this.currUserId = currUserId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public Lang getLang() {
        return lang;
    }
}
