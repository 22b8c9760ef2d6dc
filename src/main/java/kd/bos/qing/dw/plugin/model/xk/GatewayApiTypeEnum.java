/*
 * Catalogs the gateway endpoints this plugin calls, pairing each constant with a display title, a
 * relative request path and an optional note. Titles and notes are kept as MultiLangEnumBridge
 * objects and become strings only when getName or getNotes call loadKDString, so the text is
 * resolved on every access. Callers read getPath to build a request, and getByPath maps a raw path
 * back to its constant.
 */
package kd.bos.qing.dw.plugin.model.xk;

import kd.bos.bundle.util.MultiLangEnumBridge;

/**
 * Constants are grouped by path prefix: /manageapi for API, package and app management, /seedapi
 * for tenant setup, and /statapi for quota and call statistics, plus the bare /acgw_token path.
 */
public enum GatewayApiTypeEnum {
     //开发者API
     ACGW_API_OPENAPIPUBLISH(new MultiLangEnumBridge("OpenAPI-批量创建或更新并发布API","GatewayApiTypeEnum_0","dev-xkopen-business"),"/manageapi/api/openapipublish", new MultiLangEnumBridge("限制个数：50","GatewayApiTypeEnum_1","dev-xkopen-business")),
     ACGW_API_CUSTOMPUBLISH(new MultiLangEnumBridge("租户自建API-批量创建或更新并发布","GatewayApiTypeEnum_2","dev-xkopen-business"),"/manageapi/api/custompublish", new MultiLangEnumBridge("支持批量删除租户自定义API，或OpenAPI(同时删除API与包的关系)","GatewayApiTypeEnum_3","dev-xkopen-business")),
     ACGW_API_DELETE(new MultiLangEnumBridge("删除API","GatewayApiTypeEnum_4","dev-xkopen-business"),"/manageapi/api/delete", new MultiLangEnumBridge("限制个数：50","GatewayApiTypeEnum_1","dev-xkopen-business")),
     //开发者包API
     ACGW_PACKAGE_CREATE(new MultiLangEnumBridge("创建包","GatewayApiTypeEnum_5","dev-xkopen-business"),"/manageapi/package/create", new MultiLangEnumBridge("创建即上架包","GatewayApiTypeEnum_6","dev-xkopen-business")),
     /**
      * Entries with nothing to note pass a no-argument MultiLangEnumBridge rather than null, so
      * getNotes never dereferences a null field; what loadKDString returns for such a bridge is
      * decided by that class.
      */
     ACGW_PACKAGE_UPDATE(new MultiLangEnumBridge("更新包","GatewayApiTypeEnum_7","dev-xkopen-business"),"/manageapi/package/update",new MultiLangEnumBridge()),
     ACGW_PACKAGE_CLOSESUBSCRIBE(new MultiLangEnumBridge("下架包","GatewayApiTypeEnum_8","dev-xkopen-business"),"/manageapi/package/closesubscribe",new MultiLangEnumBridge()),
     ACGW_PACKAGE_OPENAPIPACKAGES(new MultiLangEnumBridge("查询OpenAPI的包分页列表","GatewayApiTypeEnum_9","dev-xkopen-business"),"/manageapi/package/openapipackages",new MultiLangEnumBridge()),
     /**
      * The path is a format template whose %s takes the package id before the request is sent.
      */
     ACGW_PACKAGE_GET_DETAIL(new MultiLangEnumBridge("包详情-应用订阅查看包","GatewayApiTypeEnum_10","dev-xkopen-business"),"/manageapi/package/detail?packageId=%s", new MultiLangEnumBridge("查看当前租户创建的open服务包，不能跨租户查看","GatewayApiTypeEnum_11","dev-xkopen-business")),
     ACGW_PACKAGE_GETAPILIST(new MultiLangEnumBridge("查询包内的API分页列表","GatewayApiTypeEnum_12","dev-xkopen-business"),"/manageapi/package/apilist", new MultiLangEnumBridge()),
    //应用API
     ACGW_APP_CREATE(new MultiLangEnumBridge("创建应用（租户内）","GatewayApiTypeEnum_13","dev-xkopen-business"),"/manageapi/app/create",new MultiLangEnumBridge()),
     ACGW_APP_UPDATE(new MultiLangEnumBridge("修改应用信息","GatewayApiTypeEnum_14","dev-xkopen-business"),"/manageapi/app/update",new MultiLangEnumBridge()),
     ACGW_APP_GENERATEKEY(new MultiLangEnumBridge("生成应用的密钥信息","GatewayApiTypeEnum_15","dev-xkopen-business"),"/manageapi/app/generatekey",new MultiLangEnumBridge()),
     ACGW_APP_UPDATESTATUS(new MultiLangEnumBridge("修改应用的启用状态","GatewayApiTypeEnum_16","dev-xkopen-business"),"/manageapi/app/updatestatus",new MultiLangEnumBridge()),
     ACGW_APP_DELETE(new MultiLangEnumBridge("删除应用","GatewayApiTypeEnum_17","dev-xkopen-business"),"/manageapi/app/delete",new MultiLangEnumBridge("同时删除关联包","GatewayApiTypeEnum_18","dev-xkopen-business")),
     ACGW_APP_SUBSCRIBEAPIS(new MultiLangEnumBridge("订阅（取消订阅）自定义API","GatewayApiTypeEnum_19","dev-xkopen-business"),"/manageapi/app/subscribeapis", new MultiLangEnumBridge("该接口包含订阅和取消订阅，对应自定义API的“新增授权”和“取消授权”","GatewayApiTypeEnum_20","dev-xkopen-business")),
     ACGW_APP_SUBSCRIBEDAPIS(new MultiLangEnumBridge("查询已订阅的自定义API","GatewayApiTypeEnum_21","dev-xkopen-business"),"/manageapi/app/subscribedapis",new MultiLangEnumBridge()),
     ACGW_APP_SUBSCRIBEPACKAGE(new MultiLangEnumBridge("订阅（取消订阅）公共包，单个包订阅","GatewayApiTypeEnum_22","dev-xkopen-business"),"/manageapi/app/subscribepackage", new MultiLangEnumBridge("订阅后维护应用和包的关系","GatewayApiTypeEnum_23","dev-xkopen-business")),
     ACGW_APP_SUBSCRIBEDPACKAGES(new MultiLangEnumBridge("应用已订阅的包列表","GatewayApiTypeEnum_24","dev-xkopen-business"), "/manageapi/app/subscribedpackages",new MultiLangEnumBridge()),
     /**
      * Two positional %s slots, filled in order with the package id and then the application id.
      */
     ACGW_APP_GET_PACKAGEDETAIL(new MultiLangEnumBridge("包详情-应用查看包","GatewayApiTypeEnum_25","dev-xkopen-business"),"/manageapi/app/packagedetail?packageId=%s&applicationId=%s", new MultiLangEnumBridge("应用查看未订阅或已订阅的包详情接口","GatewayApiTypeEnum_26","dev-xkopen-business")),
     ACGW_APP_PACKAGEAPIS(new MultiLangEnumBridge("查询包内的API分页列表-应用角度","GatewayApiTypeEnum_27","dev-xkopen-business"),"/manageapi/app/packageapis", new MultiLangEnumBridge("查看包详情的API组合，分页","GatewayApiTypeEnum_28","dev-xkopen-business")),
     ACGW_APP_UNSUBSCRIBEDPACKAGES(new MultiLangEnumBridge("查询应用的未订阅的包列表","GatewayApiTypeEnum_29","dev-xkopen-business"),"/manageapi/app/unsubscribedpackages",new MultiLangEnumBridge()),
     ACGW_APP_GENERATETOKEN(new MultiLangEnumBridge("生成应用的Token信息","GatewayApiTypeEnum_30","dev-xkopen-business"),"/manageapi/app/generatetoken", new MultiLangEnumBridge("此接口生成的token为永久有效的","GatewayApiTypeEnum_31","dev-xkopen-business")),

    //种子库测试API 租户申请API
    ACGW_CREATETENANT(new MultiLangEnumBridge("创建租户","GatewayApiTypeEnum_36","dev-xkopen-business"),"/seedapi/seedService/createTenant",new MultiLangEnumBridge()),
    ACGW_GETTENAN(new MultiLangEnumBridge("获取租户","GatewayApiTypeEnum_37","dev-xkopen-business"),"/seedapi/seedService/getTenant",new MultiLangEnumBridge()),

    //整体授权API
     ACGW_APP_SAVEPRESETAPP(new MultiLangEnumBridge("创建或修改预置应用，以及应用绑定API","GatewayApiTypeEnum_32","dev-xkopen-business"),"/manageapi/app/savepresetapp",new MultiLangEnumBridge()),
     ACGW_APP_PRESETAPPLIST(new MultiLangEnumBridge("获取预置应用列表","GatewayApiTypeEnum_33","dev-xkopen-business"),"/manageapi/app/presetapplist",new MultiLangEnumBridge()),
     ACGW_APP_PRESETAPIS(new MultiLangEnumBridge("查询预置应用的API列表","GatewayApiTypeEnum_34","dev-xkopen-business"),"/manageapi/app/presetapis",new MultiLangEnumBridge()),
     /**
      * This note uses the single-argument constructor with a multi-line default text, unlike the
      * other entries, which pass a text, a key and a bundle name.
      */
     ACGW_APP_CREATEBYPRESETAPP(new MultiLangEnumBridge("根据预置应用模板，注册租户应用","GatewayApiTypeEnum_35","dev-xkopen-business"),"/manageapi/app/createbypresetapp", new MultiLangEnumBridge("使用预置应用模板，生成新的应用，返回创建成功的应用信息。\n" +
             "多次调用：\n" +
             "如果两者都不一致，就插入数据。\n" +
             "如果有一个不一致，就抛出异常。（其他正常的数据，继续操作）")),

    /**
     * The only path here without a /manageapi, /seedapi or /statapi prefix.
     */
    ACGW_TOKEN(new MultiLangEnumBridge("Token的生成","GatewayApiTypeEnum_41","dev-xkopen-business"),"/acgw_token",new MultiLangEnumBridge()),

    ACGW_QUOTAOVERVIEW(new MultiLangEnumBridge("根据租户查询额度总览信息","GatewayApiTypeEnum_42","dev-xkopen-business"),"/statapi/tenant/quotaoverview",new MultiLangEnumBridge()),
    ACGW_QUOTADETAIL(new MultiLangEnumBridge("根据租户查询额度明细信息","GatewayApiTypeEnum_45","dev-xkopen-business"),"/statapi/tenant/quotadetail",new MultiLangEnumBridge()),

    ACGW_GETOVERVIEWSTATLIST(new MultiLangEnumBridge("查询租户时间范围内的调用信息（租户，应用，API维度）","GatewayApiTypeEnum_43","dev-xkopen-business"),"/statapi/tenant/getOverViewStatList",new MultiLangEnumBridge()),
    ACGW_GETDAYSTATLIST(new MultiLangEnumBridge("查询租户/应用/API维度内，时间范围内的每天的调用信息","GatewayApiTypeEnum_44","dev-xkopen-business"), "/statapi/tenant/getDayStatList",new MultiLangEnumBridge()),
    ACGW_DAYLIST(new MultiLangEnumBridge("获取租户72小时前三十天每日调用总数","GatewayApiTypeEnum_46","dev-xkopen-business"),"/statapi/tenant/day/list", new MultiLangEnumBridge()),
    ACGW_DAYBILLGEN(new MultiLangEnumBridge("生成租户当天调用明细账单接口","GatewayApiTypeEnum_47","dev-xkopen-business"),"/statapi/tenant/day/billGen",new MultiLangEnumBridge("账单有效期为五分钟，超过五分钟，需要重新生成账单","GatewayApiTypeEnum_48","dev-xkopen-business")),
    /**
     * The explicit index %1$s means the bill id is taken from the first format argument, and any
     * further arguments are ignored.
     */
    ACGW_DAYBILLDETAIL(new MultiLangEnumBridge("查询账单详情","GatewayApiTypeEnum_49","dev-xkopen-business"),"/statapi/tenant/day/billDetail?billId=%1$s",new MultiLangEnumBridge()),

    /**
     * The lone semicolon ends the constant list; new endpoints go above it, and each needs a path
     * unique among the constants for getByPath to find it.
     */
    ;

    /**
     * Set once in the constructor and never reassigned afterwards.
     */
    private MultiLangEnumBridge name;
    private String path;
    private MultiLangEnumBridge notes;

    private GatewayApiTypeEnum(MultiLangEnumBridge name, String path, MultiLangEnumBridge notes){
        this.name = name;
        this.path = path;
        this.notes = notes;
    }
    /**
     * Resolves the title on each call; nothing is cached, so the result is whatever loadKDString
     * yields at that moment.
     */
    public String getName(){
        return name.loadKDString();
    }
    public String getPath() {
        return path;
    }
    public String getNotes(){
        return notes.loadKDString();
    }
    /**
     * Linear scan over values() in declaration order, returning the first constant whose stored
     * path equals the argument exactly, or null. Matching is against the template, so a formatted
     * path such as /manageapi/package/detail?packageId=42 returns null, and so does a null
     * argument, because String.equals(null) is false.
     */
    public static GatewayApiTypeEnum getByPath(String path) {
        for(GatewayApiTypeEnum gatewayApiTypeEnum : GatewayApiTypeEnum.values()) {
            if(gatewayApiTypeEnum.getPath().equals(path)) {
                return gatewayApiTypeEnum;
            }
        }
        return null;
    }
}
