/*
 * Sends POST and GET requests to an API gateway and to a separate quota endpoint, and turns every
 * outcome into a GatewayResponseInfo. Transport errors and empty replies become error results
 * instead of being thrown. The gateway base URL comes from a tenant-specific system property, then
 * a cluster-wide property, then a row in the openapi_gatewayparm table. The quota base URL and the
 * global-gateway URL come only from that table. The request methods that take no header map first
 * check the business ID and tenant secret through HeaderManager, then build headers for the
 * current account. Once a URL is built, each exit hands the request and response to getLogInfo,
 * which shortens them and passes a record map to CallRecordUtil.
 */
package kd.bos.qing.dw.plugin.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.qing.dw.plugin.model.xk.GatewayApiTypeEnum;
import kd.bos.qing.dw.plugin.model.xk.GatewayResponseInfo;
import kd.bos.qing.dw.plugin.model.xk.KDAPIGateWayException;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.util.HttpClientUtils;
import kd.bos.util.HttpUtils;
import kd.bos.util.StringUtils;

public class GatewayApiManager {
    /**
     * One logger shared by all the static methods; successful POST calls also write their full
     * request and raw reply here at error level.
     */
    private static Log logger = LogFactory.getLog(GatewayApiManager.class);
    /**
     * The next three constants are the map keys that getLogInfo puts into the record for
     * CallRecordUtil, spelled exactly as they stand here.
     */
    private static final String KEY_REQUEST = "request_paremter";
    private static final String KEY_REQUEST_HEADER = "request_header";
    private static final String KEY_REPONSE = "reponse_result";
    /**
     * Entity and field read by the URL lookups; both are public, so other classes can query the
     * same parameter rows.
     */
    public static final String OPENAPI_GATEWAYPARM = "openapi_gatewayparm";
    public static final String PARMVALUE = "parmvalue";
    /**
     * System property holding the gateway host; getGatewayServerUrl also reads it with the tenant
     * ID and an underscore in front.
     */
    private static final String GCGW_HOST = "xkopen.api.gcgw_host";
    private static final String GCGW_HOST_STATAPI = "xkopen.api.gcgw_host_statapi";
    private static final String GCGW_HOST_GLOBAL = "xkopen.api.gcgw_host_global";
    private static final String GCGW_HOST_STATAPI_GLOBAL = "xkopen.api.gcgw_host_statapi_global";
    /**
     * The next four values are matched against the "number" column of openapi_gatewayparm to pick
     * one parameter row.
     */
    private static final String GATEWAY_SERVER_URL = "GATEWAY_SERVER_URL";
    private static final String GATEWAY_STATAPI_URL = "GATEWAY_STATAPI_URL";
    private static final String GATEWAY_SERVER_GLOBAL_URL = "GATEWAY_SERVER_GLOBAL_URL";
    private static final String GATEWAY_STATAPI_GLOBAL_URL = "GATEWAY_STATAPI_GLOBAL_URL";

    /**
     * 获取 GATEWAY 服务地址
     */
    public static String getGatewayServerUrl() {
        // In global-gateway mode only the table row GATEWAY_SERVER_GLOBAL_URL is read, and the
        // system properties are skipped completely.
        boolean isGlobalGateway = GatewayUtil.isGlobalGateway();
        if (isGlobalGateway) {
            String gcgw_host = "";
            //查询
            DynamicObject gatewayParm =
                    QueryServiceHelper.queryOne(
                            OPENAPI_GATEWAYPARM,
                            PARMVALUE,
                            new QFilter[]{new QFilter("number", "=", GATEWAY_SERVER_GLOBAL_URL)});
            // If there is no row or its value is null, the empty string is returned, so request
            // URLs then hold only the API path.
            if (gatewayParm != null && gatewayParm.getString(PARMVALUE) != null) {
                gcgw_host = gatewayParm.getString(PARMVALUE);
            }
            logger.info("GATEWAY_SERVER_GLOBAL_URL_LOCAL:{}", gcgw_host);
            return gcgw_host;
        }

        // The tenant-specific property wins: for tenant ID "t1" the key is
        // "t1_xkopen.api.gcgw_host".
        String tenantId = RequestContext.get().getTenantId();
        String key = String.format("%1$s_%2$s", tenantId, GCGW_HOST);
        String gcgw_host = System.getProperty(key);
        logger.info("GATEWAY_SERVER_URL_TENANT:{}:{}", key, gcgw_host);
        if (StringUtils.isNotEmpty(gcgw_host)) {
            return gcgw_host;
        }

        // Next comes the property without a tenant prefix, shared by every tenant on this node.
        gcgw_host = System.getProperty(GCGW_HOST);
        logger.info("GATEWAY_SERVER_URL_MC_CLUSTER:{}:{}", GCGW_HOST, gcgw_host);
        if (StringUtils.isNotEmpty(gcgw_host)) {
            return gcgw_host;
        }

        // Last comes the GATEWAY_SERVER_URL table row; if it is missing, the null or empty value
        // left by the property lookups is returned as it is.
        DynamicObject gatewayParm =
                QueryServiceHelper.queryOne(
                        OPENAPI_GATEWAYPARM,
                        PARMVALUE,
                        new QFilter[]{new QFilter("number", "=", GATEWAY_SERVER_URL)});
        if (gatewayParm != null && gatewayParm.get(PARMVALUE) != null) {
            gcgw_host = gatewayParm.getString(PARMVALUE);
        }
        logger.info("GATEWAY_SERVER_URL_LOCAL:{}", gcgw_host);
        return gcgw_host;
    }

    /**
     * 获取 quota 服务地址
     */
    public static String getQuotaServerUrl() {
        // The quota base URL is read only from the table; the global flag picks which row, and the
        // system properties play no part.
        boolean isGlobalGateway = GatewayUtil.isGlobalGateway();
        String paraNumber = isGlobalGateway ? GATEWAY_STATAPI_GLOBAL_URL : GATEWAY_STATAPI_URL;

        String gcgw_host_statapi = "";
        //查询
        DynamicObject gatewayParm =
                QueryServiceHelper.queryOne(
                        OPENAPI_GATEWAYPARM,
                        PARMVALUE,
                        new QFilter[]{new QFilter("number", "=", paraNumber)});
        // With no row or a null value the result stays "", which makes the quota request URL equal
        // to the bare path.
        if (gatewayParm != null && gatewayParm.get(PARMVALUE) != null) {
            gcgw_host_statapi = gatewayParm.getString(PARMVALUE);
        }

        logger.info("{}:{}", paraNumber, gcgw_host_statapi);
        return gcgw_host_statapi;
    }

    /**
     * 使用传入的请求头以 POST 方式访问网关API
     */
    public static GatewayResponseInfo gatewayRequest(
            Map<String, String> requestHeader,
            JSONObject requestBody,
            GatewayApiTypeEnum apiType) {
        // -999 is the default error code; every early return below keeps it unless a branch sets
        // -1 or -2, and only a parsed gateway reply replaces it.
        GatewayResponseInfo responseInfo = new GatewayResponseInfo<>();
        responseInfo.setErrcode(-999);
        responseInfo.setApiType(apiType);
        String apiPath = apiType.getPath();
        // An empty configured path returns before any URL is looked up, any call is made or any
        // record is written.
        if (StringUtils.isEmpty(apiPath)) {
            responseInfo.setDescription_cn(
                    ResManager.loadKDString(
                            "API请求路径配置空",
                            "GatewayApiManager_0",
                            "dev-xkopen-business"));
            return responseInfo;
        }
        // Base and path are joined with no separator, so the configured base and the enum path
        // must fit together (the base with no trailing slash when the path starts with one).
        String reqUrl = String.format("%s%s", getGatewayServerUrl(), apiPath);
        String httpResult = null;
        try {
            // The body is round-tripped through its JSON text to get a plain Map<String, Object>,
            // the type postAppJson takes; a JSONObject always serializes to a top-level object, so
            // the cast holds.
            Map<String, Object> bodyInfo = (Map<String, Object>) JSON.parse(requestBody.toJSONString());
            // 10 000 ms and 30 000 ms are passed as the two timeouts of the POST call.
            httpResult = HttpClientUtils.postAppJson(reqUrl, requestHeader, bodyInfo, 10 * 1000, 30 * 1000);
        } catch(IOException e){
            responseInfo.setDescription_cn(String.format(ResManager.loadKDString("接口调用异常，异常原因：%1$s", "GatewayApiManager_5", "dev-xkopen-business"), e.getMessage()));
            getLogInfo(reqUrl, requestHeader, requestBody, null, apiType, responseInfo);
            return responseInfo;
        } catch (IllegalStateException e) {
            responseInfo.setDescription_cn(String.format(ResManager.loadKDString("接口调用异常，异常原因：%1$s", "GatewayApiManager_5", "dev-xkopen-business"), e.getMessage()));
            getLogInfo(reqUrl, requestHeader, requestBody, null, apiType, responseInfo);
            return responseInfo;
        } catch (Exception e) {
            responseInfo.setDescription_cn(String.format(ResManager.loadKDString("接口调用异常，异常原因：%1$s", "GatewayApiManager_5", "dev-xkopen-business"), e.getMessage()));
            getLogInfo(reqUrl, requestHeader, requestBody, null, apiType, responseInfo);
            return responseInfo;
        }

        // An empty or null reply body is a failure of its own: errcode stays -999 and the message
        // says the gateway returned null.
        if (StringUtils.isEmpty(httpResult)) {
            responseInfo.setDescription_cn(ResManager.loadKDString("网关API返回null", "GatewayApiManager_2", "dev-xkopen-business"));
            getLogInfo(reqUrl, requestHeader, requestBody, null, apiType, responseInfo);
            return responseInfo;
        }

        logger.error("reqUrl={}\r\nrequestBody={}\r\nhttpResult={}", reqUrl, requestBody.toJSONString(), httpResult);
        // A parsed reply replaces the default object completely, so errcode, success and
        // descriptions now come from the gateway; apiType is set again so the result always names
        // the API that was called.
        try {
            responseInfo = SerializationUtils.fromJsonString(httpResult, GatewayResponseInfo.class);
        } catch (Exception e) {
            // A body that is not a gateway reply, such as an error page, leaves the default -999
            // result with the parser's reason, and the call is still recorded below.
            responseInfo.setDescription_cn(String.format(ResManager.loadKDString("接口调用异常，异常原因：%1$s", "GatewayApiManager_5", "dev-xkopen-business"), e.getMessage()));
        }
        responseInfo.setApiType(apiType);
        getLogInfo(reqUrl, requestHeader, requestBody, null, apiType, responseInfo);
        return responseInfo;
    }

    /**
     * 使用传入的请求头以 POST 方式访问网关API，连接与读取超时均为 timeout
     */
    public static GatewayResponseInfo gatewayRequestTimeout(Map<String, String> requestHeader
            , JSONObject requestBody, GatewayApiTypeEnum apiType, int timeout) {
        // Same flow as the three-argument gatewayRequest, except that the caller's timeout, in
        // milliseconds, is used for both timeout arguments.
        GatewayResponseInfo responseInfo = new GatewayResponseInfo<>();
        responseInfo.setErrcode(-999);
        responseInfo.setApiType(apiType);
        String apiPath = apiType.getPath();
        if (StringUtils.isEmpty(apiPath)) {
            responseInfo.setDescription_cn(
                    ResManager.loadKDString(
                            "API请求路径配置空",
                            "GatewayApiManager_0",
                            "dev-xkopen-business"));
            return responseInfo;
        }
        // The base URL is resolved again on every call, so changes to properties or table rows
        // take effect without a restart.
        String reqUrl = String.format("%s%s", getGatewayServerUrl(), apiPath);
        String httpResult = null;
        try {
            Map<String, Object> bodyInfo = (Map<String, Object>) JSON.parse(requestBody.toJSONString());
            httpResult = HttpClientUtils.postAppJson(reqUrl, requestHeader, bodyInfo, timeout, timeout);
        } catch(IOException e){
            responseInfo.setDescription_cn(String.format(ResManager.loadKDString("接口调用异常，异常原因：%1$s", "GatewayApiManager_5", "dev-xkopen-business"), e.getMessage()));
            getLogInfo(reqUrl, requestHeader, requestBody, null, apiType, responseInfo);
            return responseInfo;
        } catch (IllegalStateException e) {
            responseInfo.setDescription_cn(String.format(ResManager.loadKDString("接口调用异常，异常原因：%1$s", "GatewayApiManager_5", "dev-xkopen-business"), e.getMessage()));
            getLogInfo(reqUrl, requestHeader, requestBody, null, apiType, responseInfo);
            return responseInfo;
        } catch (Exception e) {
            responseInfo.setDescription_cn(String.format(ResManager.loadKDString("接口调用异常，异常原因：%1$s", "GatewayApiManager_5", "dev-xkopen-business"), e.getMessage()));
            getLogInfo(reqUrl, requestHeader, requestBody, null, apiType, responseInfo);
            return responseInfo;
        }

        if (StringUtils.isEmpty(httpResult)) {
            responseInfo.setDescription_cn(ResManager.loadKDString("网关API返回null", "GatewayApiManager_2", "dev-xkopen-business"));
            getLogInfo(reqUrl, requestHeader, requestBody, null, apiType, responseInfo);
            return responseInfo;
        }

        logger.error("reqUrl={}\r\nrequestBody={}\r\nhttpResult={}", reqUrl, requestBody.toJSONString(), httpResult);
        try {
            responseInfo = SerializationUtils.fromJsonString(httpResult, GatewayResponseInfo.class);
        } catch (Exception e) {
            responseInfo.setDescription_cn(String.format(ResManager.loadKDString("接口调用异常，异常原因：%1$s", "GatewayApiManager_5", "dev-xkopen-business"), e.getMessage()));
        }
        responseInfo.setApiType(apiType);
        getLogInfo(reqUrl, requestHeader, requestBody, null, apiType, responseInfo);
        return responseInfo;
    }

    /**
     * 按当前账套生成请求头后访问网关API
     */
    public static GatewayResponseInfo gatewayRequest(JSONObject requestBody, GatewayApiTypeEnum apiType) {
        // Adds a credential check and header building on top of gatewayRequest; the delegate then
        // checks the path again and starts from a fresh default result.
        GatewayResponseInfo responseInfo = new GatewayResponseInfo<>();
        responseInfo.setErrcode(-999);
        responseInfo.setApiType(apiType);
        String apiPath = apiType.getPath();
        if (StringUtils.isEmpty(apiPath)) {
            responseInfo.setDescription_cn(
                    ResManager.loadKDString(
                            "API请求路径配置空",
                            "GatewayApiManager_0",
                            "dev-xkopen-business"));
            return responseInfo;
        }
        String businessID = null;
        String tenantSecret = null;
        try {
            // A KDAPIGateWayException from either lookup becomes errcode -1, with both description
            // fields set to the same localized text; no request is sent and no record is written.
            businessID = HeaderManager.getBusinessID();
            tenantSecret = HeaderManager.getTenantSecret();
        } catch (KDAPIGateWayException ex) {
            logger.error(ex);
            responseInfo.setErrcode(-1);
            responseInfo.setDescription(
                    ResManager.loadKDString(
                            "租户ID、租户密钥获取异常",
                            "GatewayApiManager_7",
                            "dev-xkopen-business"));
            responseInfo.setDescription_cn(responseInfo.getDescription());
            return responseInfo;
        }
        logger.info("businessID:{}", businessID);
        // An empty business ID or tenant secret stops the request with errcode -2, even when the
        // lookups did not throw.
        if (StringUtils.isEmpty(businessID) || StringUtils.isEmpty(tenantSecret)) {
            responseInfo.setErrcode(-2);
            responseInfo.setDescription(
                    ResManager.loadKDString(
                            "网关参数为空（租户ID、租户秘钥），请联系管理员",
                            "GatewayApiManager_3",
                            "dev-xkopen-business"));
            responseInfo.setDescription_cn(responseInfo.getDescription());
            return responseInfo;
        }
        // If header creation fails, no request is sent: the -999 result carries the reason and no
        // record is written.
        Map<String, String> requestHeader = new HashMap<>();
        try {
            String accountId = RequestContext.get().getAccountId();
            requestHeader = HeaderManager.createRequestHeader(accountId);
        } catch (Exception e) {
            logger.error(e);
            responseInfo.setDescription_cn(String.format(ResManager.loadKDString("接口调用异常，异常原因：%1$s", "GatewayApiManager_5", "dev-xkopen-business"), e.getMessage()));
            return responseInfo;
        }
        // The delegate records the call and parses the reply, so this method adds no logging of
        // its own.
        return gatewayRequest(requestHeader, requestBody, apiType);
    }

    /**
     * 按当前账套生成请求头后访问网关API，连接与读取超时均为 timeout
     */
    public static GatewayResponseInfo gatewayRequestTimeout(JSONObject requestBody, GatewayApiTypeEnum apiType, int timeout) {
        // Same as the two-argument gatewayRequest, but it delegates to the timeout variant, so the
        // caller's timeout reaches the HTTP call.
        GatewayResponseInfo responseInfo = new GatewayResponseInfo<>();
        responseInfo.setErrcode(-999);
        responseInfo.setApiType(apiType);
        String apiPath = apiType.getPath();
        if (StringUtils.isEmpty(apiPath)) {
            responseInfo.setDescription_cn(
                    ResManager.loadKDString(
                            "API请求路径配置空",
                            "GatewayApiManager_0",
                            "dev-xkopen-business"));
            return responseInfo;
        }
        String businessID = null;
        String tenantSecret = null;
        try {
            businessID = HeaderManager.getBusinessID();
            tenantSecret = HeaderManager.getTenantSecret();
        } catch (KDAPIGateWayException ex) {
            logger.error(ex);
            responseInfo.setErrcode(-1);
            responseInfo.setDescription(
                    ResManager.loadKDString(
                            "租户ID、租户密钥获取异常",
                            "GatewayApiManager_7",
                            "dev-xkopen-business"));
            responseInfo.setDescription_cn(responseInfo.getDescription());
            return responseInfo;
        }
        logger.info("businessID:{}", businessID);
        if (StringUtils.isEmpty(businessID) || StringUtils.isEmpty(tenantSecret)) {
            responseInfo.setErrcode(-2);
            responseInfo.setDescription(
                    ResManager.loadKDString(
                            "网关参数为空（租户ID、租户秘钥），请联系管理员",
                            "GatewayApiManager_3",
                            "dev-xkopen-business"));
            responseInfo.setDescription_cn(responseInfo.getDescription());
            return responseInfo;
        }
        Map<String, String> requestHeader = new HashMap<>();
        try {
            String accountId = RequestContext.get().getAccountId();
            requestHeader = HeaderManager.createRequestHeader(accountId);
        } catch (Exception e) {
            logger.error(e);
            responseInfo.setDescription_cn(String.format(ResManager.loadKDString("接口调用异常，异常原因：%1$s", "GatewayApiManager_5", "dev-xkopen-business"), e.getMessage()));
            return responseInfo;
        }
        return gatewayRequestTimeout(requestHeader, requestBody, apiType, timeout);
    }


    /**
     * 按当前账套生成请求头后以 GET 方式访问网关API，params 用于格式化请求路径
     */
    public static GatewayResponseInfo gatewayRequest_get(
            GatewayApiTypeEnum apiType, Object... params) {
        // GET variant: it fills placeholders in the path, checks the credentials, builds headers
        // for the current account and sends the request without a body.
        GatewayResponseInfo responseInfo = new GatewayResponseInfo<>();
        responseInfo.setErrcode(-999);
        responseInfo.setApiType(apiType);
        String apiPath = apiType.getPath();
        if (StringUtils.isEmpty(apiPath)) {
            responseInfo.setDescription_cn(
                    ResManager.loadKDString(
                            "API请求路径配置空",
                            "GatewayApiManager_0",
                            "dev-xkopen-business"));
            return responseInfo;
        }

        // Placeholders are filled only when params is non-null and the path contains '%'; for
        // example "/x/%s/y" with params ("42") becomes "/x/42/y". With no arguments the varargs
        // array is empty, not null, so a path with a placeholder still goes to String.format.
        if (params != null && apiPath.contains("%")) {
            apiPath = String.format(apiPath, params);
        }

        String businessID = null;
        String tenantSecret = null;
        try {
            businessID = HeaderManager.getBusinessID();
            tenantSecret = HeaderManager.getTenantSecret();
        } catch (KDAPIGateWayException ex) {
            logger.error(ex);
            responseInfo.setErrcode(-1);
            responseInfo.setDescription(
                    ResManager.loadKDString(
                            "租户ID、租户密钥获取异常",
                            "GatewayApiManager_7",
                            "dev-xkopen-business"));
            responseInfo.setDescription_cn(responseInfo.getDescription());
            return responseInfo;
        }
        logger.info("businessID:{}", businessID);
        if (StringUtils.isEmpty(businessID) || StringUtils.isEmpty(tenantSecret)) {
            responseInfo.setErrcode(-2);
            responseInfo.setDescription(
                    ResManager.loadKDString(
                            "网关参数为空（租户ID、租户秘钥），请联系管理员",
                            "GatewayApiManager_3",
                            "dev-xkopen-business"));
            responseInfo.setDescription_cn(responseInfo.getDescription());
            return responseInfo;
        }
        RequestContext requestContext = RequestContext.get();
        String accountId = requestContext.getAccountId();
        // The format has two placeholders, so the trailing params argument is ignored; the path
        // was already formatted above.
        String reqUrl = String.format("%s%s", getGatewayServerUrl(), apiPath, params);
        Map<String, String> requestHeader = new HashMap<>();
        try {
            requestHeader = HeaderManager.createRequestHeader(accountId);
        } catch (Exception e) {
            logger.error(e);
            responseInfo.setDescription_cn(String.format(ResManager.loadKDString("接口调用异常，异常原因：%1$s", "GatewayApiManager_5", "dev-xkopen-business"), e.getMessage()));
            return responseInfo;
        }
        // The reply is read as a string; unlike the POST methods, this call has no try/catch
        // around it.
        String httpResult = HttpUtils.request(reqUrl, "GET", requestHeader, false);
        if (StringUtils.isEmpty(httpResult)) {
            responseInfo.setDescription_cn(ResManager.loadKDString("网关API返回null", "GatewayApiManager_2", "dev-xkopen-business"));
            // The record's URL is the base plus the unformatted enum path, while the actual
            // formatted URL goes into the params slot, which getLogInfo stores as the request text
            // because the body is null.
            getLogInfo(getGatewayServerUrl() + apiType.getPath(), requestHeader, null, reqUrl, apiType, responseInfo);
            return responseInfo;
        }

        // Unlike the POST methods, the raw GET reply is not written to the logger before it is
        // parsed.
        try {
            responseInfo = SerializationUtils.fromJsonString(httpResult, GatewayResponseInfo.class);
        } catch (Exception e) {
            responseInfo.setDescription_cn(String.format(ResManager.loadKDString("接口调用异常，异常原因：%1$s", "GatewayApiManager_5", "dev-xkopen-business"), e.getMessage()));
        }
        responseInfo.setApiType(apiType);
        getLogInfo(getGatewayServerUrl() + apiType.getPath(), requestHeader, null, reqUrl, apiType, responseInfo);
        return responseInfo;
    }

    /**
     * 使用传入的请求头以 POST 方式访问 quota 接口
     */
    public static GatewayResponseInfo quotaRequest(
            Map<String, String> requestHeader,
            JSONObject requestBody,
            GatewayApiTypeEnum apiType) {
        // Quota POST: the same flow as gatewayRequest, but the base comes from getQuotaServerUrl
        // and the messages name quota.
        GatewayResponseInfo responseInfo = new GatewayResponseInfo<>();
        responseInfo.setErrcode(-999);
        responseInfo.setApiType(apiType);
        String apiPath = apiType.getPath();
        if (StringUtils.isEmpty(apiPath)) {
            responseInfo.setDescription_cn(ResManager.loadKDString("“quota”请求路径配置空", "GatewayApiManager_8",
                    "dev-xkopen-business"));
            return responseInfo;
        }
        // When the quota row is missing this is just the path, because getQuotaServerUrl returns
        // "".
        String reqUrl = String.format("%s%s", getQuotaServerUrl(), apiPath);
        String httpResult = null;
        try {
            Map<String, Object> bodyInfo = (Map<String, Object>) JSON.parse(requestBody.toJSONString());
            httpResult = HttpClientUtils.postAppJson(reqUrl, requestHeader, bodyInfo, 10 * 1000, 30 * 1000);
        } catch(IOException e){
            responseInfo.setDescription_cn(String.format(ResManager.loadKDString("接口调用异常，异常原因：%1$s", "GatewayApiManager_5", "dev-xkopen-business"), e.getMessage()));
            getLogInfo(reqUrl, requestHeader, requestBody, null, apiType, responseInfo);
            return responseInfo;
        } catch (IllegalStateException e) {
            responseInfo.setDescription_cn(String.format(ResManager.loadKDString("接口调用异常，异常原因：%1$s", "GatewayApiManager_5", "dev-xkopen-business"), e.getMessage()));
            getLogInfo(reqUrl, requestHeader, requestBody, null, apiType, responseInfo);
            return responseInfo;
        } catch (Exception e) {
            responseInfo.setDescription_cn(String.format(ResManager.loadKDString("接口调用异常，异常原因：%1$s", "GatewayApiManager_5", "dev-xkopen-business"), e.getMessage()));
            getLogInfo(reqUrl, requestHeader, requestBody, null, apiType, responseInfo);
            return responseInfo;
        }

        if (StringUtils.isEmpty(httpResult)) {
            responseInfo.setDescription_cn(ResManager.loadKDString("网关“quota”返回null", "GatewayApiManager_10",
                    "dev-xkopen-business"));
            getLogInfo(reqUrl, requestHeader, requestBody, null, apiType, responseInfo);
            return responseInfo;
        }

        // The full request and raw quota reply are logged at error level for every call that
        // returns a body.
        logger.error("reqUrl={}\r\nrequestBody={}\r\nhttpResult={}", reqUrl, requestBody.toJSONString(), httpResult);
        try {
            responseInfo = SerializationUtils.fromJsonString(httpResult, GatewayResponseInfo.class);
        } catch (Exception e) {
            responseInfo.setDescription_cn(String.format(ResManager.loadKDString("接口调用异常，异常原因：%1$s", "GatewayApiManager_5", "dev-xkopen-business"), e.getMessage()));
        }
        responseInfo.setApiType(apiType);
        getLogInfo(reqUrl, requestHeader, requestBody, null, apiType, responseInfo);
        return responseInfo;
    }

    /**
     * 按当前账套生成请求头后以 GET 方式访问 quota 接口，params 用于格式化请求路径
     */
    public static GatewayResponseInfo quotaRequest_get(
            GatewayApiTypeEnum apiType, Object... params) {
        // Quota GET: the same steps as gatewayRequest_get, with the quota base URL and the
        // quota-specific messages.
        GatewayResponseInfo responseInfo = new GatewayResponseInfo<>();
        responseInfo.setErrcode(-999);
        responseInfo.setApiType(apiType);
        String apiPath = apiType.getPath();
        if (StringUtils.isEmpty(apiPath)) {
            responseInfo.setDescription_cn(ResManager.loadKDString("“quota”请求路径配置空", "GatewayApiManager_8",
                    "dev-xkopen-business"));
            return responseInfo;
        }
        // Same placeholder rule as the gateway GET: it applies only for non-null params and a path
        // containing '%'.
        if (params != null && apiPath.contains("%")) {
            apiPath = String.format(apiPath, params);
        }

        String businessID = null;
        String tenantSecret = null;
        try {
            businessID = HeaderManager.getBusinessID();
            tenantSecret = HeaderManager.getTenantSecret();
        } catch (KDAPIGateWayException ex) {
            logger.error(ex);
            responseInfo.setErrcode(-1);
            responseInfo.setDescription(ResManager.loadKDString("租户ID、租户密钥获取异常", "GatewayApiManager_7",
                    "dev-xkopen-business"));
            responseInfo.setDescription_cn(responseInfo.getDescription());
            return responseInfo;
        }
        // Unlike the gateway variants, the business ID is not logged here before the empty check.
        if (StringUtils.isEmpty(businessID) || StringUtils.isEmpty(tenantSecret)) {
            responseInfo.setErrcode(-2);
            responseInfo.setDescription(ResManager.loadKDString("网关参数为空（租户ID、租户秘钥），请联系管理员", "GatewayApiManager_3",
                    "dev-xkopen-business"));
            responseInfo.setDescription_cn(responseInfo.getDescription());
            return responseInfo;
        }
        RequestContext requestContext = RequestContext.get();
        String accountId = requestContext.getAccountId();
        // Positional %1$s%2$s joins base and path just as %s%s does elsewhere; the params are
        // already applied to apiPath.
        String reqUrl = String.format("%1$s%2$s", getQuotaServerUrl(), apiPath);
        Map<String, String> requestHeader = new HashMap<>();
        try {
            requestHeader = HeaderManager.createRequestHeader(accountId);
        } catch (Exception e) {
            logger.error(e);
            responseInfo.setDescription_cn(String.format(ResManager.loadKDString("接口调用异常，异常原因：%1$s", "GatewayApiManager_5", "dev-xkopen-business"), e.getMessage()));
            return responseInfo;
        }
        String httpResult = HttpUtils.request(reqUrl, "GET", requestHeader, false);
        if (StringUtils.isEmpty(httpResult)) {
            responseInfo.setDescription_cn(ResManager.loadKDString("网关“quota”返回null", "GatewayApiManager_10",
                    "dev-xkopen-business"));
            // Here the formatted URL is recorded both as the URL and as the request text, unlike
            // the gateway GET, which records the unformatted path.
            getLogInfo(reqUrl, requestHeader, null, reqUrl, apiType, responseInfo);
            return responseInfo;
        }

        try {
            responseInfo = SerializationUtils.fromJsonString(httpResult, GatewayResponseInfo.class);
        } catch (Exception e) {
            responseInfo.setDescription_cn(String.format(ResManager.loadKDString("接口调用异常，异常原因：%1$s", "GatewayApiManager_5", "dev-xkopen-business"), e.getMessage()));
        }
        responseInfo.setApiType(apiType);
        getLogInfo(reqUrl, requestHeader, null, reqUrl, apiType, responseInfo);
        return responseInfo;
    }

    /*
     * log 记录
     * */
    @SuppressWarnings("rawtypes")
    public static void getLogInfo(String url, Map<String, String> requestHeader, JSONObject requestBody, String params,
            GatewayApiTypeEnum apiType, GatewayResponseInfo responseInfo) {
        // The whole body runs inside try/catch, so a failure while building or saving the record
        // never reaches the request methods or changes their result.
        try {
            Map<String, Object> strMap = new HashMap<>();
            String header = "";
            // 判断请求头
            if (requestHeader != null && !requestHeader.isEmpty()) {
                header = requestHeader.toString();
            }
            // 将请求头保存
            strMap.put(KEY_REQUEST_HEADER, header);
            // 定义请求参数
            String jsonString;

            // 判断请求参数
            if (requestBody != null) {
                jsonString = JSON.toJSONString(requestBody);
            } else {
                jsonString = params;
            }

            String responseData = JSON.toJSONString(responseInfo);

            // The user name comes from the current request context, so records are written under
            // the calling user.
            RequestContext requestContext = RequestContext.get();
            String userName = requestContext.getUserName();

            // 判断请求参数
            if (StringUtils.isEmpty(jsonString)) {
                strMap.put(KEY_REQUEST, "null");
            } else { // 限制字符显示
                // Long requests are cut to their first 999 characters: a 1500-character body is
                // stored as 999 characters, while one of exactly 1000 is stored whole.
                if (StringUtils.isNotEmpty(jsonString) && jsonString.length() > 1000) {
                    strMap.put(KEY_REQUEST, jsonString.substring(0, 999));
                } else {
                    strMap.put(KEY_REQUEST, jsonString);
                }
            }
            // 判断返回结果
            if (StringUtils.isEmpty(responseData)) {
                strMap.put(KEY_REPONSE, "null");
            } else { // 限制字符显示
                // The serialized response is cut the same way at 1999 characters once it exceeds
                // 2000.
                if (StringUtils.isNotEmpty(responseData) && responseData.length() > 2000) {
                    strMap.put(KEY_REPONSE, responseData.substring(0, 1999));
                } else {
                    strMap.put(KEY_REPONSE, responseData);
                }
            }
            strMap.put("request_url", url);// 接口地址
            strMap.put("username", userName);// 用户
            strMap.put("opname", apiType.getName());// 操作名称
            // Status is the result's own isSuccess(), so early-exit results are recorded with
            // whatever that method reports for errcode -999, -1 or -2.
            strMap.put("status", responseInfo.isSuccess());// 成功与否
            // The record is saved through CallRecordUtil.getRecord; any exception it throws is
            // caught below.
            CallRecordUtil.getRecord(strMap);
        } catch (Exception e) {
            // A failed save is only logged with its stack trace, and the caller still gets its
            // response.
            logger.error("保存日志记录失败。", e);
        }
    }
}
