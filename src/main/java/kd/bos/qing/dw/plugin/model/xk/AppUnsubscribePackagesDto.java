/*
 * Paging and ordering request for listing unsubscribed packages of an application, optionally
 * filtered by package name. Ordering is set through the OrderColumn and OrderType enums but read
 * back as their mapped strings, so anything reading through the getters sees plain text such as
 * desc rather than enum constant names.
 */
package kd.bos.qing.dw.plugin.model.xk;

public class AppUnsubscribePackagesDto {

    //套餐名
    private String packageName;
    private String applicationId;
    //每页数量
    private int pageSize;
    //分页索引
    private int pageIndex;
    //排序字段
    private OrderColumn orderColumn;
    //排序类型 正序/倒序
    private OrderType orderType;


    /**
     * 套餐名
     */
    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getApplicationId() {
        return applicationId;
    }

    public void setApplicationId(String applicationId) {
        this.applicationId = applicationId;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    /**
     * Returns the enum's mapped string rather than the constant, e.g. MTIME gives mtime; an unset
     * column returns null.
     */
    public String getOrderColumn() {
        if (orderColumn == null) {
            return null;
        }
        return orderColumn.getOrderColumn();
    }

    public void setOrderColumn(OrderColumn orderColumn) {
        this.orderColumn = orderColumn;
    }

    /**
     * Null when unset; otherwise ASC gives asc and DESC gives desc.
     */
    public String getOrderType() {
        if (orderType == null) {
            return null;
        }
        return orderType.getOrderType();
    }

    public void setOrderType(OrderType orderType) {
        this.orderType = orderType;
    }

    public enum OrderColumn {
        CTIME("ctime"),
        MTIME("mtime"),
        CODE("code"),
        ORDER("order"),
        /**
         * This lower-case constant maps to the camel-case string packageName, unlike the others,
         * whose strings are their own names in lower case.
         */
        packagename("packageName"),;
        private String orderColumn;

        OrderColumn(String orderColumn) {
            this.orderColumn = orderColumn;
        }

        public String getOrderColumn() {
            return orderColumn;
        }
    }

    public enum OrderType {
        ASC("asc"),
        DESC("desc"),
        ;
        private String orderType;

        OrderType(String orderType) {
            this.orderType = orderType;
        }

        public String getOrderType() {
            return orderType;
        }
    }
}
