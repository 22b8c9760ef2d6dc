/*
 * Wraps calls to an API gateway for tenant setup, API registration and deletion, application
 * lifecycle, API and function-package subscription, and quota and billing queries. Every static
 * method takes the same path: check its arguments, build a fastjson request body, send it through
 * a GatewayApiManager call, then turn a null reply, a failed reply or missing data into a
 * KDAPIGateWayException that carries the endpoint path. Successful data is mapped into a response
 * model. Quota and billing calls first build a request header from the current account through
 * HeaderManager, and methods that receive secrets decrypt them with AESUtil.decrypt16 using the
 * tenant secret. The static logger is the only shared state.
 */
package kd.bos.qing.dw.plugin.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.qing.dw.plugin.model.xk.AppCreateInfoResp;
import kd.bos.qing.dw.plugin.model.xk.AppInfo;
import kd.bos.qing.dw.plugin.model.xk.AppUnsubscribePackagesDto;
import kd.bos.qing.dw.plugin.model.xk.BillDetailResp;
import kd.bos.qing.dw.plugin.model.xk.BillGenResp;
import kd.bos.qing.dw.plugin.model.xk.CustomApiPublishResp;
import kd.bos.qing.dw.plugin.model.xk.DayListResp;
import kd.bos.qing.dw.plugin.model.xk.DeleteApiDto;
import kd.bos.qing.dw.plugin.model.xk.GatewayApiInfoResp;
import kd.bos.qing.dw.plugin.model.xk.GatewayApiTypeEnum;
import kd.bos.qing.dw.plugin.model.xk.GatewayAppInfoResp;
import kd.bos.qing.dw.plugin.model.xk.GatewayPackageInfoResp;
import kd.bos.qing.dw.plugin.model.xk.GatewayResponseInfo;
import kd.bos.qing.dw.plugin.model.xk.KDAPIGateWayException;
import kd.bos.qing.dw.plugin.model.xk.PackageInfo;
import kd.bos.qing.dw.plugin.model.xk.QuotaDetailResp;
import kd.bos.qing.dw.plugin.model.xk.QuotaOverviewResp;
import kd.bos.qing.dw.plugin.model.xk.QuotaStatResp;
import kd.bos.util.StringUtils;

/**
 * @description：API网关交互功能实现类
 */
public class APIGatewayHelper {

    /**
     * The only static state in the class; used where a header or credential lookup fails but the
     * method carries on instead of throwing.
     */
    private static Log logger = LogFactory.getLog(APIGatewayHelper.class);

    /**
     * 开通开放平台-创建租户
     *
     * @return
     * @throws KDAPIGateWayException
     */
    public static String createTenant(JSONObject requestBody) throws KDAPIGateWayException {
        // Endpoint descriptor for this call; its getPath() value goes into every exception thrown
        // below, so a caller can tell which gateway call failed.
        GatewayApiTypeEnum apiType = GatewayApiTypeEnum.ACGW_CREATETENANT;
        Map<String, String> requestHeader = new HashMap<>();
        // Header creation failure is fatal here, as in getTenant; the caught cause is not kept and
        // the exception carries code -1.
        try {
            requestHeader = HeaderManager.createTenantRequestHeader();
        } catch (Exception e) {
            throw new KDAPIGateWayException(-1, "CreateTenantRequestHeader exception!", "", apiType.getPath());
        }
        // Passes the tenant header explicitly, instead of using the two-argument overload that
        // most other methods in this class call.
        GatewayResponseInfo resp = GatewayApiManager.gatewayRequest(requestHeader, requestBody, apiType);
        if (resp == null) {
            throw new KDAPIGateWayException(-1, "CreateTenantRequestHeader resp is null!", "", apiType.getPath());
        }
        // Success needs both the success flag and non-null data; any other combination falls to
        // the else branch and is reported with the reply's own error code.
        if (resp.isSuccess() && resp.getData() != null) {
            // The data must be a LinkedHashMap holding an "id" entry; the cast and toString() rely
            // on both, and that id is the method's only result.
            return ((LinkedHashMap) resp.getData()).get("id").toString();
        } else {
            // The failure path copies the reply's errcode and both the English and Chinese
            // descriptions, so the caller sees the gateway's own reason.
            throw new KDAPIGateWayException(resp.getErrcode(), resp.getDescription(), resp.getDescription_cn(), apiType.getPath());
        }
    }

    /**
     * 查询租户信息
     *
     * @param id
     * @return
     * @throws KDAPIGateWayException
     */
    public static Tuple<String, String> getTenant(String id) throws KDAPIGateWayException {
        // Same tenant header source as createTenant, and a failure to build it stops the call in
        // the same way.
        GatewayApiTypeEnum apiType = GatewayApiTypeEnum.ACGW_GETTENAN;
        Map<String, String> requestHeader = new HashMap<>();
        try {
            requestHeader = HeaderManager.createTenantRequestHeader();
        } catch (Exception e) {
            logger.error(e);
            throw new KDAPIGateWayException(-1, "CreateTenantRequestHeader exception!", "", apiType.getPath());
        }
        JSONObject requestBody = new JSONObject();
        // The tenant is looked up by the id alone; an empty or null id is not checked here and
        // goes to the gateway as given.
        requestBody.put("id", id);

        GatewayResponseInfo resp = GatewayApiManager.gatewayRequest(requestHeader, requestBody, apiType);
        if (resp == null) {
            // Uses code -1001 for a missing reply, where createTenant uses -1 for the same case.
            throw new KDAPIGateWayException(-1001, "gatewayRequest does not have response", "", apiType.getPath());
        }
        if (resp.isSuccess() && resp.getData() != null) {
            // The data must be a LinkedHashMap with "tenantId" and "secret" entries; the result is
            // a Tuple whose first item is the tenant id and second item the secret, in that order.
            String tenantId = ((LinkedHashMap) resp.getData()).get("tenantId").toString();
            String secret = ((LinkedHashMap) resp.getData()).get("secret").toString();
            return Tuple.create(tenantId, secret);
        } else {
            throw new KDAPIGateWayException(resp.getErrcode(), resp.getDescription(), resp.getDescription_cn(), apiType.getPath());
        }
    }

    /**
     * 批量接口注册
     *
     * @param apiList
     * @return
     * @throws KDAPIGateWayException
     */
    public static List<CustomApiPublishResp> apiCustomPublish(List<JSONObject> apiList) throws KDAPIGateWayException {
        // Registers many custom APIs in one request; the timeout variant below differs only in the
        // manager call it uses.
        GatewayApiTypeEnum apiType = GatewayApiTypeEnum.ACGW_API_CUSTOMPUBLISH;
        // A null or empty list is rejected with IllegalArgumentException, not
        // KDAPIGateWayException, so callers that catch only the declared exception will not catch
        // this one.
        if (apiList == null || apiList.isEmpty()) {
            throw new IllegalArgumentException("apiList is null or empty");
        }
        JSONObject requestBody = new JSONObject();
        // JSONArray.toJSON turns the list into a fastjson array that is placed under "apiList";
        // the entries are not checked or changed here.
        requestBody.put("apiList", JSONArray.toJSON(apiList));

        // Two-argument overload: no header is built in this method.
        GatewayResponseInfo responseInfo = GatewayApiManager.gatewayRequest(requestBody, apiType);
        if (responseInfo == null) {
            throw new KDAPIGateWayException(-1, "responseInfo is null",
                    ResManager.loadKDString("接口数据返回为null", "APIGatewayHelper_15", "dev-xkopen-business"),
                    apiType.getPath());
        }

        if (responseInfo.isSuccess() && responseInfo.getData() != null) {
            // Serializing the data to a JSON string and parsing it back as an array normalizes
            // whatever structure the reply data holds; the data must be a JSON array for
            // parseArray to succeed.
            JSONArray data = JSONArray.parseArray(JSON.toJSONString(responseInfo.getData()));
            // Each array element becomes one CustomApiPublishResp, so the result has one entry per
            // element the gateway returned.
            return data.toJavaList(CustomApiPublishResp.class);
        } else {
            throw new KDAPIGateWayException(responseInfo.getErrcode(), responseInfo.getDescription(),
                    responseInfo.getDescription_cn(), apiType.getPath());
        }
    }

    /**
     * 批量接口注册（超时设置）
     *
     * @param apiList
     * @param timeout
     * @return
     * @throws KDAPIGateWayException
     */
    public static List<CustomApiPublishResp> apiCustomPublishTimeout(List<JSONObject> apiList, int timeout) throws KDAPIGateWayException {
        // Same endpoint, checks and result mapping as apiCustomPublish; only the request call
        // differs.
        GatewayApiTypeEnum apiType = GatewayApiTypeEnum.ACGW_API_CUSTOMPUBLISH;
        if (apiList == null || apiList.isEmpty()) {
            throw new IllegalArgumentException("apiList is null or empty");
        }
        JSONObject requestBody = new JSONObject();
        requestBody.put("apiList", JSONArray.toJSON(apiList));

        // The timeout is passed on unchanged; zero or negative values are not checked in this
        // method.
        GatewayResponseInfo responseInfo = GatewayApiManager.gatewayRequestTimeout(requestBody, apiType, timeout);
        if (responseInfo == null) {
            throw new KDAPIGateWayException(-1, "responseInfo is null",
                    ResManager.loadKDString("接口数据返回为null", "APIGatewayHelper_15", "dev-xkopen-business"),
                    apiType.getPath());
        }

        if (responseInfo.isSuccess() && responseInfo.getData() != null) {
            JSONArray data = JSONArray.parseArray(JSON.toJSONString(responseInfo.getData()));
            return data.toJavaList(CustomApiPublishResp.class);
        } else {
            throw new KDAPIGateWayException(responseInfo.getErrcode(), responseInfo.getDescription(),
                    responseInfo.getDescription_cn(), apiType.getPath());
        }
    }

    /**
     * 删除API
     *
     * @param deleteApiDto
     * @throws KDAPIGateWayException
     */
    public static void apiDelete(DeleteApiDto deleteApiDto) throws KDAPIGateWayException {
        // Deletes the APIs listed in the DTO in one request, on behalf of the given operator.
        GatewayApiTypeEnum apiType = GatewayApiTypeEnum.ACGW_API_DELETE;
        // Preconditions: a non-null DTO, a non-empty operator and at least one entry in the API id
        // list; any breach throws before anything is sent.
        if (deleteApiDto == null || deleteApiDto.getOperator().isEmpty() || deleteApiDto.getListApiid().size() < 1) {
            throw new KDAPIGateWayException(-1, "",
                    ResManager.loadKDString("传参为空", "APIGatewayHelper_0", "dev-xkopen-business"),
                    apiType.getPath());
        }
        JSONObject requestBody = new JSONObject();
        // Each entry is a string map describing one API; the list goes out under "apiList" next to
        // the operator.
        List<Map<String, String>> listobject = deleteApiDto.getListApiid();
        requestBody.put("apiList", JSONArray.toJSON(listobject));
        requestBody.put("operator", deleteApiDto.getOperator());

        GatewayResponseInfo responseInfo = GatewayApiManager.gatewayRequest(requestBody, apiType);
        if (responseInfo == null) {
            throw new KDAPIGateWayException(-1, "responseInfo is null",
                    ResManager.loadKDString("接口数据返回为null", "APIGatewayHelper_15", "dev-xkopen-business"),
                    apiType.getPath());
        }

        // Only the success flag matters; reply data is ignored because the method returns nothing.
        if (!responseInfo.isSuccess()) {
            throw new KDAPIGateWayException(responseInfo.getErrcode(), responseInfo.getDescription(),
                    responseInfo.getDescription_cn(), apiType.getPath());
        }
    }

    /**
     * 查询应用中心API功能包-详情
     *
     * @param packageId
     * @param applicationId
     * @return
     * @throws KDAPIGateWayException
     */
    public static PackageInfo appGetPackageDetail(String packageId, String applicationId) throws KDAPIGateWayException {
        // Reads one function package's details; this endpoint's path is a format template filled
        // with the ids.
        GatewayApiTypeEnum apiType = GatewayApiTypeEnum.ACGW_APP_GET_PACKAGEDETAIL;

        // Only packageId is required; applicationId may be empty and is still passed to the
        // request.
        if (StringUtils.isEmpty(packageId)) {
            throw new KDAPIGateWayException(-1,
                    ResManager.loadKDString("传参为空", "APIGatewayHelper_0", "dev-xkopen-business"),
                    ResManager.loadKDString("传参为空", "APIGatewayHelper_0", "dev-xkopen-business"), apiType.getPath());
        }

        /* 构建请求数据 */
        GatewayResponseInfo gwResponse = GatewayApiManager.gatewayRequest_get(apiType, packageId, applicationId);

        // A null reply is reported with the raw template path, since the concrete path is built
        // only after this check.
        if (gwResponse == null) {
            throw new KDAPIGateWayException(-1, "gwResponse is null",
                    ResManager.loadKDString("接口数据返回为null", "APIGatewayHelper_15", "dev-xkopen-business"),
                    apiType.getPath());
        }

        // Fills the template with the ids; with packageId "p1", applicationId "a1" and a template
        // holding two %s placeholders, both values appear in the path that later exceptions
        // report.
        String urlPath = String.format(apiType.getPath(), packageId, applicationId);

        // A failed reply is reported with the reply's error code and the concrete path built
        // above.
        if (gwResponse != null && !gwResponse.isSuccess()) {
            throw new KDAPIGateWayException(gwResponse.getErrcode(), gwResponse.getDescription(),
                    gwResponse.getDescription_cn(), urlPath);
        }

        // A successful reply without data is also an error here, keeping the reply's errcode and
        // adding "data is null".
        if (gwResponse != null && gwResponse.getData() == null) {
            throw new KDAPIGateWayException(gwResponse.getErrcode(), "data is null",
                    ResManager.loadKDString("data返回空", "APIGatewayHelper_16", "dev-xkopen-business"), urlPath);
        }

        // The data is rendered to a JSON string with fastjson and then read into PackageInfo by
        // SerializationUtils.
        PackageInfo packageInfo = SerializationUtils.fromJsonString(
                JSONObject.toJSON(gwResponse.getData()).toString(), PackageInfo.class);
        return packageInfo;
    }

    /**
     * 查询应用中心功能包下的Api列表
     *
     * @param packageId
     * @param pageSize
     * @param pageNo
     * @return
     * @throws KDAPIGateWayException
     */
    public static GatewayApiInfoResp appGetPackageApis(String packageId, int pageSize, int pageNo) throws KDAPIGateWayException {
        // Lists the APIs in one function package, page by page.
        GatewayApiTypeEnum apiType = GatewayApiTypeEnum.ACGW_APP_PACKAGEAPIS;

        // packageId is the only required argument; the page values are defaulted instead of
        // rejected.
        if (StringUtils.isEmpty(packageId)) {
            throw new KDAPIGateWayException(-1, "",
                    ResManager.loadKDString("传参为空", "APIGatewayHelper_0", "dev-xkopen-business"),
                    apiType.getPath());
        }

        // Non-positive page number becomes 1 and non-positive page size becomes 50; for example
        // pageNo 0 and pageSize -5 are sent as pageIndex 1 and pageSize 50.
        if (pageNo <= 0) {
            pageNo = 1;
        }
        if (pageSize <= 0) {
            pageSize = 50;
        }
        JSONObject requestBody = new JSONObject();
        requestBody.put("packageId", packageId);
        requestBody.put("pageSize", pageSize);
        // The caller's pageNo is sent under the key "pageIndex".
        requestBody.put("pageIndex", pageNo);

        GatewayResponseInfo responseInfo = GatewayApiManager.gatewayRequest(requestBody, apiType);
        if (responseInfo == null) {
            throw new KDAPIGateWayException(-1, "responseInfo is null",
                    ResManager.loadKDString("接口数据返回为null", "APIGatewayHelper_15", "dev-xkopen-business"),
                    apiType.getPath());
        }

        // A failed reply and a successful reply without data are both turned into an exception
        // carrying the reply's error details.
        if (!responseInfo.isSuccess() || responseInfo.getData() == null) {
            throw new KDAPIGateWayException(responseInfo.getErrcode(), responseInfo.getDescription(),
                    responseInfo.getDescription_cn(), apiType.getPath());
        }
        // The data must convert to a JSON object, not an array, for this cast; it is then mapped
        // field by field into GatewayApiInfoResp.
        JSONObject data = (JSONObject) JSONObject.toJSON(responseInfo.getData());
        GatewayApiInfoResp resp = data.toJavaObject(GatewayApiInfoResp.class);
        return resp;
    }

    /**
     * 用户在应用中心账户下退订过的功能包列表
     *
     * @return
     * @throws KDAPIGateWayException
     */
    public static GatewayPackageInfoResp appUnsubscribePackages(AppUnsubscribePackagesDto unsubscribePackagesDto) throws KDAPIGateWayException {
        // Lists function packages that were unsubscribed under one application, with optional name
        // filter, paging and ordering.
        GatewayApiTypeEnum apiType = GatewayApiTypeEnum.ACGW_APP_UNSUBSCRIBEDPACKAGES;

        // The DTO and its applicationId are checked separately but fail with the same message and
        // code -1.
        if (unsubscribePackagesDto == null) {
            throw new KDAPIGateWayException(-1, "",
                    ResManager.loadKDString("传参为空", "APIGatewayHelper_0", "dev-xkopen-business"),
                    apiType.getPath());
        }

        if (StringUtils.isEmpty(unsubscribePackagesDto.getApplicationId())) {
            throw new KDAPIGateWayException(-1, "",
                    ResManager.loadKDString("传参为空", "APIGatewayHelper_0", "dev-xkopen-business"),
                    apiType.getPath());
        }

        // Paging values come from the DTO and get the same defaults as the other list calls: page
        // 1 and size 50 when not positive.
        int pageSize = unsubscribePackagesDto.getPageSize();
        int pageNo = unsubscribePackagesDto.getPageIndex();
        if (pageNo <= 0) {
            pageNo = 1;
        }
        if (pageSize <= 0) {
            pageSize = 50;
        }
        JSONObject requestBody = new JSONObject();
        // The name filter is added only when non-empty, so an empty name means no filter key at
        // all.
        if (!StringUtils.isEmpty(unsubscribePackagesDto.getPackageName())) {
            requestBody.put("packageName", unsubscribePackagesDto.getPackageName());
        }
        requestBody.put("applicationId", unsubscribePackagesDto.getApplicationId());
        requestBody.put("pageSize", pageSize);
        requestBody.put("pageIndex", pageNo);
        // Order column and order type are sent as the DTO holds them, with no defaults or checks.
        requestBody.put("orderColumn", unsubscribePackagesDto.getOrderColumn());
        requestBody.put("orderType", unsubscribePackagesDto.getOrderType());

        GatewayResponseInfo responseInfo = GatewayApiManager.gatewayRequest(requestBody, apiType);
        if (responseInfo == null) {
            // Same null handling as the other calls, with the message key _17 instead of _15.
            throw new KDAPIGateWayException(-1, "responseInfo is null",
                    ResManager.loadKDString("返回为空", "APIGatewayHelper_17", "dev-xkopen-business"),
                    apiType.getPath());
        }

        // Failure and missing data share one exception built from the reply.
        if (!responseInfo.isSuccess() || responseInfo.getData() == null) {
            throw new KDAPIGateWayException(responseInfo.getErrcode(), responseInfo.getDescription(),
                    responseInfo.getDescription_cn(), apiType.getPath());
        }
        // The data is mapped into GatewayPackageInfoResp through a JSON object, so it must convert
        // to an object.
        JSONObject data = (JSONObject) JSONObject.toJSON(responseInfo.getData());
        GatewayPackageInfoResp resp = data.toJavaObject(GatewayPackageInfoResp.class);
        return resp;
    }

    /**
     * 生成appToken
     *
     * @param appSecret
     * @param applicationId
     * @param operator
     * @return
     * @throws KDAPIGateWayException
     */
    public static Tuple<String, String> appGenerateToken(String appSecret, String applicationId, String operator) throws KDAPIGateWayException {
        // Produces a new app token and app secret for an application, signing the request with
        // both the tenant secret and the app secret.
        GatewayApiTypeEnum apiType = GatewayApiTypeEnum.ACGW_APP_GENERATETOKEN;
        GatewayResponseInfo responseInfo = new GatewayResponseInfo<>();
        responseInfo.setApiType(apiType);

        //应用密钥、应用ID和操作员信息不为空
        if (StringUtils.isEmpty(appSecret) || StringUtils.isEmpty(applicationId) || StringUtils.isEmpty(operator)) {
            // Missing input is reported with code -1001; only the Chinese message is filled.
            throw new KDAPIGateWayException(-1001, "", ResManager.loadKDString("传参为空", "APIGatewayHelper_0","dev-xkopen-business"), apiType.getPath());
        }

        //初始化变量businessID、tenantSecret和businessIDType，用于存储业务ID、秘钥和类型
        String businessID = "";
        // Stays empty if the lookup below fails, which the emptiness check then turns into an
        // exception.
        String tenantSecret = "";
        // Fixed business-id type passed into header creation; this call always identifies itself
        // as the tenant.
        final String businessIDType = "tenant";
        try {
            // The tenant id and tenant secret are read here; if either lookup throws, the error is
            // only logged and the empty values are caught by the next check.
            businessID = HeaderManager.getBusinessID();
            tenantSecret = HeaderManager.getTenantSecret();
        } catch (KDAPIGateWayException ex) {
            logger.error(ex);
        }

        // Only the business id is logged; the tenant secret is not written to the log.
        logger.info("businessID: {} ", businessID);
        // An empty tenant id or secret stops the call with -1002, with the same text in both
        // message slots.
        if (StringUtils.isEmpty(businessID) || StringUtils.isEmpty(tenantSecret)) {
            throw new KDAPIGateWayException(-1002, ResManager.loadKDString("网关参数为空（租户ID、租户秘钥），请联系管理员", "APIGatewayHelper_1", "dev-xkopen-business"), ResManager.loadKDString("网关参数为空（租户ID、租户秘钥），请联系管理员", "APIGatewayHelper_1", "dev-xkopen-business"), apiType.getPath());
        }

        //获取时间戳、随机数
        final String timestamp = String.valueOf(System.currentTimeMillis());
        // The timestamp above and this nonce are created once and used for both the request header
        // and the app signature, so both carry the same values.
        final String nonce = HeaderManager.nonce();

        /** 构建请求头 */
        String accountId = "";
        // Starts empty and is filled below; if header creation fails, no request is sent.
        Map<String, String> requestHeader = new HashMap<String, String>();
        //构建请求数据
        String appSign = "";
        // Account lookup, header creation and signing share one try block, so a failure in any of
        // them stops the call.
        try {
            // The account id comes from the current request context and is part of the header.
            accountId = RequestContext.get().getAccountId();
            // The header combines account, timestamp, nonce, tenant id, the fixed type and the
            // tenant secret.
            requestHeader = HeaderManager.createRequestHeader(accountId, timestamp, nonce, businessID, businessIDType, tenantSecret);
            // 创建APP签名，该签名需要用到App的密钥
            appSign = HeaderManager.v1Sign(appSecret, timestamp, nonce);
        } catch (Exception e) {
            logger.error(e);
            throw new KDAPIGateWayException(-1, "createRequestHeader exception!", ResManager.loadKDString("请求头创建异常", "APIGatewayHelper_29", "dev-xkopen-business"), apiType.getPath());
        }

        JSONObject requestBody = new JSONObject();
        requestBody.put("applicationId", applicationId);
        requestBody.put("appSign", appSign);
        requestBody.put("operator", operator);
        // refreshSecret is always "enable"; the reply is expected to carry a new appSecret next to
        // appToken, as read below.
        requestBody.put("refreshSecret", "enable");

        GatewayResponseInfo response = GatewayApiManager.gatewayRequest(requestHeader, requestBody, apiType);
        if (response == null) {
            // A missing reply uses code -1003 with the same text in both message slots.
            throw new KDAPIGateWayException(-1003,
                    ResManager.loadKDString("接口数据返回为空", "APIGatewayHelper_8", "dev-xkopen-business"),
                    ResManager.loadKDString("接口数据返回为空", "APIGatewayHelper_8", "dev-xkopen-business"),
                    apiType.getPath());
        }
        // Only a successful reply with data reaches the token handling; anything else goes to the
        // final else.
        if (response.isSuccess() && response.getData() != null) {
            JSONObject data;
            // Data that is a HashMap (a LinkedHashMap is one too) is wrapped directly; any other
            // type is parsed from its toString(), which must then be JSON text.
            if (response.getData() instanceof HashMap) {
                data = new JSONObject((HashMap) response.getData());
            } else {
                data = JSONObject.parseObject(response.getData().toString());
            }
            // Both values come back encrypted and are read as strings.
            String appToken = data.getString("appToken");
            String appSecretNew = data.getString("appSecret");

            // Both the token and the new secret must be present; one without the other is treated
            // as an error.
            if (StringUtils.isEmpty(appToken) || StringUtils.isEmpty(appSecretNew)) {
                throw new KDAPIGateWayException(-1, "", ResManager.loadKDString("返回参数为空", "APIGatewayHelper_18", "dev-xkopen-business"), apiType.getPath());
            }
            //用租户密钥对返回结果做AES解密
            try {
                // Both values are decrypted with the tenant secret; the tuple holds the token
                // first and the secret second.
                return Tuple.create(AESUtil.decrypt16(appToken, tenantSecret), AESUtil.decrypt16(appSecretNew, tenantSecret));
            } catch (Exception e) {
                // A decryption failure keeps the reply's errcode and puts the cause's message into
                // both message slots.
                throw new KDAPIGateWayException(response.getErrcode(), String.format(ResManager.loadKDString("“appsecret”解密出错，错误原因：%1$s", "APIGatewayHelper_9", "dev-xkopen-business"), e.getMessage()), String.format(ResManager.loadKDString("“appsecret”解密出错，错误原因：%1$s", "APIGatewayHelper_9", "dev-xkopen-business"), e.getMessage()));
            }
        } else {
            // Failure path copies the reply's code and descriptions.
            throw new KDAPIGateWayException(response.getErrcode(), response.getDescription(), response.getDescription_cn(), apiType.getPath());
        }
    }

    /**
     * 应用创建
     *
     * @param appExternalId
     * @param appExternalCode
     * @param description
     * @param appName
     * @param operator
     * @param startTime
     * @param expireTime
     * @return
     * @throws KDAPIGateWayException
     */
    public static AppInfo appCreate(String appExternalId, String appExternalCode, String description, String appName, String operator, Date startTime, Date expireTime) throws KDAPIGateWayException {
        // Creates an application and returns its details, with the app secret decrypted when one
        // is returned.
        GatewayApiTypeEnum apiType = GatewayApiTypeEnum.ACGW_APP_CREATE;
        //三方应用id、三方应用编码、应用名称、操作人不为空
        if (StringUtils.isEmpty(appExternalId) || StringUtils.isEmpty(appExternalCode) || StringUtils.isEmpty(appName) || StringUtils.isEmpty(operator)) {
            // External id, external code, name and operator are required; description is optional
            // and may be null.
            throw new KDAPIGateWayException(-1, "", ResManager.loadKDString("传参为空", "APIGatewayHelper_0", "dev-xkopen-business"), apiType.getPath());
        }

        JSONObject requestBody = new JSONObject();
        requestBody.put("appExternalId", appExternalId);
        requestBody.put("appExternalCode", appExternalCode);
        // Description is sent as given, which may be null.
        requestBody.put("description", description);
        requestBody.put("appName", appName);
        requestBody.put("operator", operator);
        if (startTime != null) {
            // Dates are sent as whole epoch seconds; getTime()/1000 drops milliseconds, so a Date
            // 2,500 ms after the epoch is sent as 2.
            requestBody.put("startTime", startTime.getTime() / 1000);
        }
        if (expireTime != null) {
            // expireTime is converted the same way, and either time is left out of the body when
            // null.
            requestBody.put("expireTime", expireTime.getTime() / 1000);
        }

        GatewayResponseInfo response = GatewayApiManager.gatewayRequest(requestBody, apiType);
        if (response == null) {
            throw new KDAPIGateWayException(-1, "", ResManager.loadKDString("接口数据返回为空", "APIGatewayHelper_8", "dev-xkopen-business"), apiType.getPath());
        }
        if (!response.isSuccess()) {
            // On failure only the Chinese description is kept; the English message is empty.
            throw new KDAPIGateWayException(response.getErrcode(), "", response.getDescription_cn(), apiType.getPath());
        }

        // A successful reply without data is an error with the reply's code.
        if (response.getData() == null) {
            throw new KDAPIGateWayException(response.getErrcode(), "data is null", ResManager.loadKDString("data返回为null", "APIGatewayHelper_19", "dev-xkopen-business"), apiType.getPath());
        }
        // The data is rendered to JSON and read into AppInfo through SerializationUtils.
        AppInfo appData = SerializationUtils.fromJsonString(JSONObject.toJSON(response.getData()).toString(), AppInfo.class);
        String appsecret = appData.getAppSecret();
        // With no secret in the reply, the app data is returned as is and no tenant secret is
        // read.
        if (StringUtils.isEmpty(appsecret)) {
            return appData;
        }
        //用租户密钥解密appsecret
        try {
            // The tenant secret is read only when there is something to decrypt; a failure in the
            // lookup or the decryption becomes code -1 with the cause's message.
            String tenantSecret = HeaderManager.getTenantSecret();
            appsecret = AESUtil.decrypt16(appsecret, tenantSecret);
            // The decrypted secret replaces the encrypted one in the returned object.
            appData.setAppSecret(appsecret);
            return appData;

        } catch (Exception e) {
            throw new KDAPIGateWayException(-1, "", String.format(ResManager.loadKDString("“appsecret”解密出错，错误原因：%1$s", "APIGatewayHelper_9", "dev-xkopen-business"), e.getMessage()), apiType.getPath());
        }
    }

    /**
     * 应用更新
     *
     * @param applicationId
     * @param appExternalCode
     * @param appName
     * @param description
     * @param operator
     * @param startTime
     * @param expireTime
     * @throws KDAPIGateWayException
     */
    public static void appUpdate(String applicationId, String appExternalCode, String appName, String description, String operator, Date startTime, Date expireTime) throws KDAPIGateWayException {
        // Updates an application's attributes; nothing is returned on success.
        GatewayApiTypeEnum apiType = GatewayApiTypeEnum.ACGW_APP_UPDATE;
        // Unlike appCreate, description is required here as well.
        if (StringUtils.isEmpty(applicationId) || StringUtils.isEmpty(appExternalCode) || StringUtils.isEmpty(appName) || StringUtils.isEmpty(description) || StringUtils.isEmpty(operator)) {
            throw new KDAPIGateWayException(-1, "", ResManager.loadKDString("传参为空", "APIGatewayHelper_0", "dev-xkopen-business"), apiType.getPath());
        }

        JSONObject requestBody = new JSONObject();
        requestBody.put("applicationId", applicationId);
        requestBody.put("appExternalCode", appExternalCode);
        requestBody.put("description", description);
        requestBody.put("appName", appName);
        requestBody.put("operator", operator);
        if (startTime != null) {
            // Same second-based conversion as appCreate; null times are left out of the body.
            requestBody.put("startTime", startTime.getTime() / 1000);
        }
        if (expireTime != null) {
            requestBody.put("expireTime", expireTime.getTime() / 1000);
        }

        GatewayResponseInfo responseInfo = GatewayApiManager.gatewayRequest(requestBody, apiType);
        if (responseInfo == null) {
            // Null reply reported with code -1.
            throw new KDAPIGateWayException(-1, "responseInfo is null", ResManager.loadKDString("接口数据返回为null", "APIGatewayHelper_15", "dev-xkopen-business"), apiType.getPath());
        }

        // Only the success flag is checked; reply data is not used.
        if (!responseInfo.isSuccess()) {
            throw new KDAPIGateWayException(responseInfo.getErrcode(), responseInfo.getDescription(), responseInfo.getDescription_cn(), apiType.getPath());
        }
    }

    /**
     * 重置应用key
     *
     * @param applicationId
     * @param operator
     * @throws KDAPIGateWayException
     */
    public static AppInfo appGenerateKey(String applicationId, String operator) throws KDAPIGateWayException {
        // Resets an application's key and returns the app data with the new secret decrypted.
        GatewayApiTypeEnum apiType = GatewayApiTypeEnum.ACGW_APP_GENERATEKEY;
        if (StringUtils.isEmpty(applicationId) || StringUtils.isEmpty(operator)) {
            // The message is built from template _24 with the path, line breaks and -1001 inside
            // the text, while the exception code itself is -1.
            throw new KDAPIGateWayException(-1, "", String.format(ResManager.loadKDString("调用网关接口“%1$s”发生错误：%2$s errcode：%3$s %4$s errmessage：传参为空。", "APIGatewayHelper_24", "dev-xkopen-business"), apiType.getPath(), "\n", -1001, "\n"), apiType.getPath());
        }

        JSONObject requestBody = new JSONObject();
        requestBody.put("applicationId", applicationId);
        requestBody.put("operator", operator);

        // Standard request without an explicit header.
        GatewayResponseInfo response = GatewayApiManager.gatewayRequest(requestBody, apiType);
        if (response == null) {
            // Template _20 takes five arguments: path, a newline, the code -1, another newline and
            // the reason text, giving a multi-line Chinese message.
            throw new KDAPIGateWayException(-1, "", String.format(ResManager.loadKDString("调用网关接口“%1$s”发生错误：%2$s errcode：%3$s %4$s errmessage：%5$s。", "APIGatewayHelper_20", "dev-xkopen-business"), apiType.getPath(), "\n", -1, "\n", ResManager.loadKDString("接口数据返回为null", "APIGatewayHelper_15", "dev-xkopen-business")), apiType.getPath());
        }
        // Success needs both the flag and data; otherwise the else branch formats the reply's code
        // and Chinese description into template _20.
        if (response.isSuccess() && response.getData() != null) {
            // The reply data is read into AppInfo the same way appCreate does.
            AppInfo appData = SerializationUtils.fromJsonString(JSONObject.toJSON(response.getData()).toString(), AppInfo.class);
            String appsecret = appData.getAppSecret();
            // Unlike appCreate, an empty appSecret is an error here rather than a reason to return
            // early.
            if (StringUtils.isEmpty(appsecret)) {
                throw new KDAPIGateWayException(-1001, ResManager.loadKDString("接口数据返回appsecret为空", "APIGatewayHelper_21", "dev-xkopen-business"), ResManager.loadKDString("接口数据返回appsecret为空", "APIGatewayHelper_21", "dev-xkopen-business"), apiType.getPath());
            }
            try {
                // Tenant secret is read only after the reply has been checked.
                String tenantSecret = HeaderManager.getTenantSecret();
                appsecret = AESUtil.decrypt16(appsecret, tenantSecret);
                // The decrypted secret replaces the encrypted one before the object is returned.
                appData.setAppSecret(appsecret);
                return appData;
            } catch (Exception e) {
                // A lookup or decryption failure is reported with -1001 and the cause's message
                // embedded in template _20.
                throw new KDAPIGateWayException(-1001, "", String.format(ResManager.loadKDString("调用网关接口“%1$s”发生错误：%2$s errcode：%3$s %4$s errmessage：%5$s。", "APIGatewayHelper_20", "dev-xkopen-business"), apiType.getPath(), "\n", -1001, "\n", String.format(ResManager.loadKDString("“appsecret”解密出错，错误原因：%1$s", "APIGatewayHelper_9", "dev-xkopen-business"), e.getMessage())));
            }
        } else {
            // Formats the gateway's code and Chinese description into the same multi-line
            // template; the English slot stays empty.
            throw new KDAPIGateWayException(response.getErrcode(), "", String.format(ResManager.loadKDString("调用网关接口“%1$s”发生错误：%2$s errcode：%3$s %4$s errmessage：%5$s。", "APIGatewayHelper_20", "dev-xkopen-business"), apiType.getPath(), "\n", response.getErrcode(), "\n", response.getDescription_cn()), apiType.getPath());
        }
    }

    /**
     * 更新应用状态
     *
     * @param applicationId
     * @param operator
     * @param status
     * @throws KDAPIGateWayException
     */
    public static void appUpdateStatus(String applicationId, String operator, String status) throws KDAPIGateWayException {
        // Changes an application's status; the status value itself is not checked beyond being
        // non-empty.
        GatewayApiTypeEnum apiType = GatewayApiTypeEnum.ACGW_APP_UPDATESTATUS;
        // All three arguments are required.
        if (StringUtils.isEmpty(applicationId) || StringUtils.isEmpty(operator) || StringUtils.isEmpty(status)) {
            throw new KDAPIGateWayException(-1, "", ResManager.loadKDString("传参为空", "APIGatewayHelper_0", "dev-xkopen-business"), apiType.getPath());
        }
        JSONObject requestBody = new JSONObject();
        requestBody.put("applicationId", applicationId);
        requestBody.put("operator", operator);
        requestBody.put("status", status);

        // Uses the enum constant directly, which is the same value held in apiType.
        GatewayResponseInfo responseInfo = GatewayApiManager.gatewayRequest(requestBody, GatewayApiTypeEnum.ACGW_APP_UPDATESTATUS);
        if (responseInfo == null) {
            throw new KDAPIGateWayException(-1, "responseInfo is null", ResManager.loadKDString("接口数据返回为null", "APIGatewayHelper_15", "dev-xkopen-business"), apiType.getPath());
        }
        // Failure copies the reply's details; success returns nothing.
        if (!responseInfo.isSuccess()) {
            throw new KDAPIGateWayException(responseInfo.getErrcode(), responseInfo.getDescription(), responseInfo.getDescription_cn(), apiType.getPath());
        }
    }

    /**
     * 删除应用
     *
     * @param applicationId
     * @param operator
     * @throws KDAPIGateWayException
     */
    public static void appDelete(String applicationId, String operator) throws KDAPIGateWayException {
        // Deletes an application on behalf of the operator.
        GatewayApiTypeEnum apiType = GatewayApiTypeEnum.ACGW_APP_DELETE;
        // Both the application id and the operator are required.
        if (StringUtils.isEmpty(applicationId) || StringUtils.isEmpty(operator)) {
            throw new KDAPIGateWayException(-1, "", ResManager.loadKDString("传参为空", "APIGatewayHelper_0", "dev-xkopen-business"), apiType.getPath());
        }

        JSONObject requestBody = new JSONObject();
        requestBody.put("applicationId", applicationId);
        requestBody.put("operator", operator);

        // Standard request without an explicit header.
        GatewayResponseInfo responseInfo = GatewayApiManager.gatewayRequest(requestBody, apiType);
        if (responseInfo == null) {
            throw new KDAPIGateWayException(-1, "responseInfo is null", ResManager.loadKDString("接口数据返回为null", "APIGatewayHelper_15", "dev-xkopen-business"), apiType.getPath());
        }
        // Only the success flag is checked.
        if (!responseInfo.isSuccess()) {
            throw new KDAPIGateWayException(responseInfo.getErrcode(), responseInfo.getDescription(), responseInfo.getDescription_cn(), apiType.getPath());
        }
    }

    /**
     * API订阅/退订
     *
     * @param applicationId
     * @param operator
     * @param apiIds
     * @param type
     * @throws KDAPIGateWayException
     */
    public static void appSubscribeApis(String applicationId, String operator, List<String> apiIds, String type) throws KDAPIGateWayException {
        // Subscribes or unsubscribes a list of APIs for an application, depending on the type
        // value.
        GatewayApiTypeEnum apiType = GatewayApiTypeEnum.ACGW_APP_SUBSCRIBEAPIS;
        // All strings must be non-empty and the id list non-empty; the type value is not checked
        // against allowed values here.
        if (StringUtils.isEmpty(applicationId) || StringUtils.isEmpty(operator) || StringUtils.isEmpty(type) || apiIds == null || apiIds.isEmpty()) {
            throw new KDAPIGateWayException(-1, "", ResManager.loadKDString("传参为空", "APIGatewayHelper_0", "dev-xkopen-business"), apiType.getPath());
        }
        JSONObject requestBody = new JSONObject();
        requestBody.put("applicationId", applicationId);
        requestBody.put("operator", operator);
        // The id list is placed as a List, which fastjson writes out as a JSON array.
        requestBody.put("apiIds", apiIds);
        requestBody.put("type", type);

        // Standard request without timeout; the variant below takes one.
        GatewayResponseInfo responseInfo = GatewayApiManager.gatewayRequest(requestBody, apiType);
        if (responseInfo == null) {
            // Null reply uses message key _22, not the _15 used elsewhere.
            throw new KDAPIGateWayException(-1, "", ResManager.loadKDString("接口返回为null", "APIGatewayHelper_22", "dev-xkopen-business"), apiType.getPath());
        }

        // Failure copies the reply's details.
        if (!responseInfo.isSuccess()) {
            throw new KDAPIGateWayException(responseInfo.getErrcode(), responseInfo.getDescription(), responseInfo.getDescription_cn(), apiType.getPath());
        }
    }

    /**
     * API订阅/退订（超时设置）
     *
     * @param applicationId
     * @param operator
     * @param apiIds
     * @param type
     * @param timeout
     * @throws KDAPIGateWayException
     */
    public static void appSubscribeApisTimeout(String applicationId, String operator, List<String> apiIds, String type, int timeout) throws KDAPIGateWayException {
        // Same checks and body as appSubscribeApis; only the request call differs.
        GatewayApiTypeEnum apiType = GatewayApiTypeEnum.ACGW_APP_SUBSCRIBEAPIS;
        if (StringUtils.isEmpty(applicationId) || StringUtils.isEmpty(operator) || StringUtils.isEmpty(type) || apiIds == null || apiIds.isEmpty()) {
            throw new KDAPIGateWayException(-1, "", ResManager.loadKDString("传参为空", "APIGatewayHelper_0", "dev-xkopen-business"), apiType.getPath());
        }
        JSONObject requestBody = new JSONObject();
        requestBody.put("applicationId", applicationId);
        requestBody.put("operator", operator);
        requestBody.put("apiIds", apiIds);
        requestBody.put("type", type);

        // The timeout is passed through unchanged.
        GatewayResponseInfo responseInfo = GatewayApiManager.gatewayRequestTimeout(requestBody, apiType, timeout);
        if (responseInfo == null) {
            throw new KDAPIGateWayException(-1, "", ResManager.loadKDString("接口返回为null", "APIGatewayHelper_22", "dev-xkopen-business"), apiType.getPath());
        }

        // Failure handling matches appSubscribeApis.
        if (!responseInfo.isSuccess()) {
            throw new KDAPIGateWayException(responseInfo.getErrcode(), responseInfo.getDescription(), responseInfo.getDescription_cn(), apiType.getPath());
        }
    }

    /**
     * 应用已订阅的API列表查询接口
     *
     * @param applicationId
     * @param keyword
     * @param pageSize
     * @param pageNo
     * @return
     * @throws KDAPIGateWayException
     */
    public static GatewayApiInfoResp appSerchSubscribeApis(String applicationId, String keyword, int pageSize, int pageNo) throws KDAPIGateWayException {
        // Pages through the APIs an application has subscribed to, with an optional keyword.
        GatewayApiTypeEnum apiType = GatewayApiTypeEnum.ACGW_APP_SUBSCRIBEDAPIS;
        // Only the application id is required.
        if (StringUtils.isEmpty(applicationId)) {
            throw new KDAPIGateWayException(-1, "", ResManager.loadKDString("传参为空", "APIGatewayHelper_0", "dev-xkopen-business"), apiType.getPath());
        }
        // Defaults: page 1 and size 50 when the values are not positive.
        if (pageNo <= 0) {
            pageNo = 1;
        }
        if (pageSize <= 0) {
            pageSize = 50;
        }
        JSONObject requestBody = new JSONObject();
        requestBody.put("applicationId", applicationId);
        // The keyword is added only when non-empty, so an empty keyword means no filter.
        if (!StringUtils.isEmpty(keyword)) {
            requestBody.put("keyword", keyword);
        }
        // The caller's pageNo goes out under "pageIndex".
        requestBody.put("pageIndex", pageNo);
        requestBody.put("pageSize", pageSize);

        GatewayResponseInfo responseInfo = GatewayApiManager.gatewayRequest(requestBody, apiType);
        if (responseInfo == null) {
            throw new KDAPIGateWayException(-1, "responseInfo is null", ResManager.loadKDString("接口数据返回为null", "APIGatewayHelper_15", "dev-xkopen-business"), apiType.getPath());
        }
        // Failure and missing data share one exception built from the reply.
        if (!responseInfo.isSuccess() || responseInfo.getData() == null) {
            throw new KDAPIGateWayException(responseInfo.getErrcode(), responseInfo.getDescription(), responseInfo.getDescription_cn(), apiType.getPath());
        }
        // The data must convert to a JSON object to be mapped into GatewayApiInfoResp.
        JSONObject data = (JSONObject) JSONObject.toJSON(responseInfo.getData());
        GatewayApiInfoResp resp = data.toJavaObject(GatewayApiInfoResp.class);
        return resp;
    }

    /**
     * 应用已订阅的API列表查询接口（超时设置）
     *
     * @param applicationId
     * @param keyword
     * @param pageSize
     * @param pageNo
     * @param timeout
     * @return
     * @throws KDAPIGateWayException
     */
    public static GatewayApiInfoResp appSerchSubscribeApisTimeout(String applicationId, String keyword, int pageSize, int pageNo, int timeout) throws KDAPIGateWayException {
        // Same as appSerchSubscribeApis except for the timeout passed to the request.
        GatewayApiTypeEnum apiType = GatewayApiTypeEnum.ACGW_APP_SUBSCRIBEDAPIS;
        if (StringUtils.isEmpty(applicationId)) {
            throw new KDAPIGateWayException(-1, "", ResManager.loadKDString("传参为空", "APIGatewayHelper_0", "dev-xkopen-business"), apiType.getPath());
        }
        // Same paging defaults: 1 and 50.
        if (pageNo <= 0) {
            pageNo = 1;
        }
        if (pageSize <= 0) {
            pageSize = 50;
        }
        JSONObject requestBody = new JSONObject();
        requestBody.put("applicationId", applicationId);
        // Keyword omitted when empty.
        if (!StringUtils.isEmpty(keyword)) {
            requestBody.put("keyword", keyword);
        }
        requestBody.put("pageIndex", pageNo);
        requestBody.put("pageSize", pageSize);

        // The timeout is passed through unchanged.
        GatewayResponseInfo responseInfo = GatewayApiManager.gatewayRequestTimeout(requestBody, apiType, timeout);
        if (responseInfo == null) {
            throw new KDAPIGateWayException(-1, "responseInfo is null", ResManager.loadKDString("接口数据返回为null", "APIGatewayHelper_15", "dev-xkopen-business"), apiType.getPath());
        }
        // Failure or missing data throws with the reply's details.
        if (!responseInfo.isSuccess() || responseInfo.getData() == null) {
            throw new KDAPIGateWayException(responseInfo.getErrcode(), responseInfo.getDescription(), responseInfo.getDescription_cn(), apiType.getPath());
        }
        // Mapped into GatewayApiInfoResp like the non-timeout variant.
        JSONObject data = (JSONObject) JSONObject.toJSON(responseInfo.getData());
        GatewayApiInfoResp resp = data.toJavaObject(GatewayApiInfoResp.class);
        return resp;
    }

    /**
     * 应用订阅/退订功能包接口
     *
     * @param applicationId
     * @param packageId
     * @param operator
     * @param type
     * @throws KDAPIGateWayException
     */
    public static void appSubscribePackage(String applicationId, String packageId, String operator, String type) throws KDAPIGateWayException {
        // Subscribes or unsubscribes a whole function package for an application; type selects
        // which.
        GatewayApiTypeEnum apiType = GatewayApiTypeEnum.ACGW_APP_SUBSCRIBEPACKAGE;
        // All four arguments are required; type is not checked against allowed values.
        if (StringUtils.isEmpty(applicationId) || StringUtils.isEmpty(packageId) || StringUtils.isEmpty(operator) || StringUtils.isEmpty(type)) {
            throw new KDAPIGateWayException(-1, "", ResManager.loadKDString("传参为空", "APIGatewayHelper_0", "dev-xkopen-business"), apiType.getPath());
        }
        JSONObject requestBody = new JSONObject();
        requestBody.put("applicationId", applicationId);
        requestBody.put("packageId", packageId);
        requestBody.put("operator", operator);
        requestBody.put("type", type);

        // Standard request without an explicit header.
        GatewayResponseInfo responseInfo = GatewayApiManager.gatewayRequest(requestBody, apiType);
        if (responseInfo == null) {
            throw new KDAPIGateWayException(-1, "responseInfo is null", ResManager.loadKDString("接口数据返回为null", "APIGatewayHelper_15", "dev-xkopen-business"), apiType.getPath());
        }
        // Only the success flag is checked.
        if (!responseInfo.isSuccess()) {
            throw new KDAPIGateWayException(responseInfo.getErrcode(), responseInfo.getDescription(), responseInfo.getDescription_cn(), apiType.getPath());
        }
    }

    /**
     * 应用已订阅的功能包列表查询接口
     *
     * @param applicationId
     * @param keyword
     * @param pageSize
     * @param pageNo
     * @return
     * @throws KDAPIGateWayException
     */
    public static GatewayPackageInfoResp appSerchSubscribePackage(String applicationId, String keyword, int pageSize, int pageNo) throws KDAPIGateWayException {
        // Pages through an application's subscribed function packages; same shape as
        // appSerchSubscribeApis but returns package data.
        GatewayApiTypeEnum apiType = GatewayApiTypeEnum.ACGW_APP_SUBSCRIBEDPACKAGES;
        // Only the application id is required.
        if (StringUtils.isEmpty(applicationId)) {
            throw new KDAPIGateWayException(-1, "", ResManager.loadKDString("传参为空", "APIGatewayHelper_0", "dev-xkopen-business"), apiType.getPath());
        }
        // Defaults: page 1 and size 50 when not positive.
        if (pageNo <= 0) {
            pageNo = 1;
        }
        if (pageSize <= 0) {
            pageSize = 50;
        }
        JSONObject requestBody = new JSONObject();
        requestBody.put("applicationId", applicationId);
        // Keyword omitted when empty.
        if (!StringUtils.isEmpty(keyword)) {
            requestBody.put("keyword", keyword);
        }
        requestBody.put("pageIndex", pageNo);
        requestBody.put("pageSize", pageSize);

        GatewayResponseInfo responseInfo = GatewayApiManager.gatewayRequest(requestBody, apiType);
        if (responseInfo == null) {
            throw new KDAPIGateWayException(-1, "responseInfo is null", ResManager.loadKDString("接口数据返回为null", "APIGatewayHelper_15", "dev-xkopen-business"), apiType.getPath());
        }
        // Failure and missing data share one exception.
        if (!responseInfo.isSuccess() || responseInfo.getData() == null) {
            throw new KDAPIGateWayException(responseInfo.getErrcode(), responseInfo.getDescription(), responseInfo.getDescription_cn(), apiType.getPath());
        }
        // Data mapped into GatewayPackageInfoResp through a JSON object.
        JSONObject data = (JSONObject) JSONObject.toJSON(responseInfo.getData());
        GatewayPackageInfoResp resp = data.toJavaObject(GatewayPackageInfoResp.class);
        return resp;
    }

    /**
     * 预置应用列表查询
     *
     * @param keyword
     * @param pageSize
     * @param pageNo
     * @return
     * @throws KDAPIGateWayException
     */
    public static GatewayAppInfoResp preSetapplist(String keyword, int pageSize, int pageNo) throws KDAPIGateWayException {
        // Lists preset applications; no argument is required.
        GatewayApiTypeEnum apiType = GatewayApiTypeEnum.ACGW_APP_PRESETAPPLIST;
        // Defaults here are page 1 and size 10, not 50 as in the application and package lists.
        if (pageNo <= 0) {
            pageNo = 1;
        }
        if (pageSize <= 0) {
            pageSize = 10;
        }
        JSONObject requestBody = new JSONObject();
        // With an empty keyword the body holds only the paging values.
        if (!StringUtils.isEmpty(keyword)) {
            requestBody.put("keyword", keyword);
        }
        requestBody.put("pageIndex", pageNo);
        requestBody.put("pageSize", pageSize);

        GatewayResponseInfo responseInfo = GatewayApiManager.gatewayRequest(requestBody, apiType);
        if (responseInfo == null) {
            throw new KDAPIGateWayException(-1, "responseInfo is null", ResManager.loadKDString("接口数据返回为null", "APIGatewayHelper_15", "dev-xkopen-business"), apiType.getPath());
        }
        // Failure and missing data share one exception.
        if (!responseInfo.isSuccess() || responseInfo.getData() == null) {
            throw new KDAPIGateWayException(responseInfo.getErrcode(), responseInfo.getDescription(), responseInfo.getDescription_cn(), apiType.getPath());
        }
        // Data mapped into GatewayAppInfoResp through a JSON object.
        JSONObject data = (JSONObject) JSONObject.toJSON(responseInfo.getData());
        GatewayAppInfoResp resp = data.toJavaObject(GatewayAppInfoResp.class);
        return resp;
    }

    /**
     * 预置应用已订阅API列表查询
     *
     * @param applicationId
     * @param pageSize
     * @param pageNo
     * @return
     * @throws KDAPIGateWayException
     */
    public static GatewayApiInfoResp prePresetApis(String applicationId, int pageSize, int pageNo) throws KDAPIGateWayException {
        // Lists the APIs a preset application has subscribed to.
        GatewayApiTypeEnum apiType = GatewayApiTypeEnum.ACGW_APP_PRESETAPIS;
        // The application id is required.
        if (StringUtils.isEmpty(applicationId)) {
            throw new KDAPIGateWayException(-1, "", ResManager.loadKDString("传参为空", "APIGatewayHelper_0", "dev-xkopen-business"), apiType.getPath());
        }

        if (pageNo <= 0) {
            pageNo = 1;
        }
        // Default page size is 10 here as well.
        if (pageSize <= 0) {
            pageSize = 10;
        }
        JSONObject requestBody = new JSONObject();
        requestBody.put("applicationId", applicationId);
        requestBody.put("pageIndex", pageNo);
        requestBody.put("pageSize", pageSize);

        GatewayResponseInfo responseInfo = GatewayApiManager.gatewayRequest(requestBody, apiType);
        if (responseInfo == null) {
            throw new KDAPIGateWayException(-1, "responseInfo is null", ResManager.loadKDString("接口数据返回为null", "APIGatewayHelper_15", "dev-xkopen-business"), apiType.getPath());
        }
        // Failure and missing data share one exception.
        if (!responseInfo.isSuccess() || responseInfo.getData() == null) {
            throw new KDAPIGateWayException(responseInfo.getErrcode(), responseInfo.getDescription(), responseInfo.getDescription_cn(), apiType.getPath());
        }
        // Data mapped into GatewayApiInfoResp.
        JSONObject data = (JSONObject) JSONObject.toJSON(responseInfo.getData());
        GatewayApiInfoResp resp = data.toJavaObject(GatewayApiInfoResp.class);
        return resp;
    }

    /**
     * 根据预置应用创建应用
     *
     * @param appInfoList
     * @return
     * @throws KDAPIGateWayException
     */
    public static List<AppCreateInfoResp> preCreateByPresetApp(List<AppInfo> appInfoList) throws KDAPIGateWayException {
        // Creates applications from presets in one request and returns one result per created
        // application, with secrets decrypted.
        GatewayApiTypeEnum apiType = GatewayApiTypeEnum.ACGW_APP_CREATEBYPRESETAPP;
        // A null or empty list throws before any request is built.
        if (appInfoList == null || appInfoList.isEmpty()) {
            throw new KDAPIGateWayException(-1, "", ResManager.loadKDString("传参为空", "APIGatewayHelper_0", "dev-xkopen-business"), apiType.getPath());
        }

        JSONArray applications = new JSONArray();
        for (AppInfo appInfo : appInfoList) {
            // Each AppInfo is copied into its own JSON object with only the fields the gateway
            // needs.
            JSONObject app = new JSONObject();
            app.put("presetApplicationId", appInfo.getPresetApplicationId());
            app.put("appExternalId", appInfo.getAppExternalId());
            // Start time is sent under the key "starTime", spelled as its getter is, and only when
            // greater than zero, so zero means not set.
            if (appInfo.getStarTime() > 0L)
                app.put("starTime", appInfo.getStarTime());
            // Expire time follows the same rule: left out when zero or negative.
            if (appInfo.getExpireTime() > 0L)
                app.put("expireTime", appInfo.getExpireTime());
            // Operator is copied per application, so different entries may name different
            // operators.
            app.put("operator", appInfo.getOperator());
            applications.add(app);
        }
        JSONObject requestBody = new JSONObject();
        // All entries go out in one request under "applications".
        requestBody.put("applications", applications);

        GatewayResponseInfo response = GatewayApiManager.gatewayRequest(requestBody, apiType);
        if (response == null) {
            throw new KDAPIGateWayException(-1, "response is null",
                    ResManager.loadKDString("接口数据返回为null", "APIGatewayHelper_15", "dev-xkopen-business"),
                    apiType.getPath());
        }

        if (response.isSuccess() && response.getData() != null) {
            // The data is serialized and parsed back as a list of AppCreateInfoResp; it must be a
            // JSON array.
            List<AppCreateInfoResp> appCreateInfoRespList = JSONArray.parseArray(JSON.toJSONString(response.getData()), AppCreateInfoResp.class);
            // An empty or null parsed list is treated as an error even though the reply succeeded.
            if (appCreateInfoRespList == null || appCreateInfoRespList.isEmpty()) {
                throw new KDAPIGateWayException(response.getErrcode(), "appCreateInfoRespList is null", ResManager.loadKDString("List为空", "APIGatewayHelper_23", "dev-xkopen-business"), apiType.getPath());
            }
            // The tenant secret is read once, outside any try, so a failure here propagates as
            // thrown before any entry is decrypted.
            String tenantSecret = HeaderManager.getTenantSecret();
            for (AppCreateInfoResp resp : appCreateInfoRespList) {
                String appSecret = resp.getAppSecret();
                // Entries without a secret are left as they are.
                if (StringUtils.isEmpty(appSecret)) {
                    continue;
                }
                try {
                    // Each secret is decrypted in place in the list that will be returned.
                    appSecret = AESUtil.decrypt16(appSecret, tenantSecret);
                    resp.setAppSecret(appSecret);
                } catch (Exception e) {
                    // The first decryption failure aborts the whole call; entries already
                    // decrypted are not returned.
                    throw new KDAPIGateWayException(-1, "", String.format(ResManager.loadKDString("“appsecret”解密出错，错误原因：%1$s", "APIGatewayHelper_9", "dev-xkopen-business"), e.getMessage()), apiType.getPath());
                }
            }
            // The returned list is the parsed list itself, with secrets now in plain form.
            return appCreateInfoRespList;
        } else {
            throw new KDAPIGateWayException(response.getErrcode(), response.getDescription(), response.getDescription_cn(), apiType.getPath());
        }
    }

    /**
     * 租户查询额度概览信息
     *
     * @return
     * @throws KDAPIGateWayException
     */
    public static QuotaOverviewResp quotaOverview() throws KDAPIGateWayException {
        // Reads the tenant's quota overview; no input is needed beyond the account in the request
        // context.
        GatewayApiTypeEnum apiType = GatewayApiTypeEnum.ACGW_QUOTAOVERVIEW;
        // Assigned inside the try; every failure path below throws, so it is always set when the
        // request is sent.
        Map<String, String> requestHeader;
        /* 构建请求头 */
        try {
            // The account id comes from the current request context; this one-argument header
            // overload is used by all the quota and billing calls.
            String accountId = RequestContext.get().getAccountId();
            requestHeader = HeaderManager.createRequestHeader(accountId);
        } catch (KDAPIGateWayException e) {
            // A gateway exception from header creation keeps its messages but gets code -1 and
            // this endpoint's path.
            throw new KDAPIGateWayException(-1, e.getMsg(), e.getCnMsg(), apiType.getPath());
        } catch (Exception e) {
            throw new KDAPIGateWayException(-1, "createRequestHeader exception!", ResManager.loadKDString("请求头创建异常", "APIGatewayHelper_29", "dev-xkopen-business"), apiType.getPath());
        }

        // The quota endpoint takes an empty JSON body; all context travels in the header.
        GatewayResponseInfo resp = GatewayApiManager.quotaRequest(requestHeader, new JSONObject(), apiType);

        // Null reply reported with -1 and message key _30.
        if (resp == null) {
            throw new KDAPIGateWayException(-1, "quotaOverview resp is null!", ResManager.loadKDString("“GatewayApiManager.quotaRequest”返回为null", "APIGatewayHelper_30", "dev-xkopen-business"), apiType.getPath());
        }

        if (resp.isSuccess() && resp.getData() != null) {
            // Data must convert to a JSON object to be mapped into QuotaOverviewResp.
            JSONObject data = (JSONObject) JSONObject.toJSON(resp.getData());
            QuotaOverviewResp quotaOverviewResp = data.toJavaObject(QuotaOverviewResp.class);
            return quotaOverviewResp;
        } else {
            throw new KDAPIGateWayException(resp.getErrcode(), resp.getDescription(), resp.getDescription_cn(), apiType.getPath());
        }
    }

    /**
     * 租户额度使用情况概览列表
     *
     * @param pageSize     分页大小
     * @param pageIndex    分页页码
     * @param startTime    起始时间
     * @param endTime      结束时间
     * @param statBizType  统计类型
     * @param timeZone     标准时区id
     * @return
     * @throws KDAPIGateWayException
     */
    public static QuotaStatResp getOverviewStatList(int pageSize, int pageIndex, Long startTime, Long endTime, int statBizType, String timeZone) throws KDAPIGateWayException {
        // Lists quota usage per business item over a time range, page by page.
        GatewayApiTypeEnum apiType = GatewayApiTypeEnum.ACGW_GETOVERVIEWSTATLIST;
        // Defaults here are size 10 and page 1 when not positive.
        if (pageSize <= 0) {
            pageSize = 10;
        }
        if (pageIndex <= 0) {
            pageIndex = 1;
        }
        // Both ends of the range are required.
        if (startTime == null || endTime == null) {
            throw new KDAPIGateWayException(-1, "startTime or endTime is null!", ResManager.loadKDString("起始或结束时间为空", "APIGatewayHelper_25", "dev-xkopen-business"), apiType.getPath());
        }
        // A negative start or an end earlier than the start is rejected; equal values pass, so
        // start 1000 and end 1000 is accepted while start 2000 and end 1000 throws.
        if (startTime < 0 || endTime.compareTo(startTime) < 0) {
            throw new KDAPIGateWayException(-1, "startTime is later than endTime!", ResManager.loadKDString("起始时间晚于结束时间", "APIGatewayHelper_26", "dev-xkopen-business"), apiType.getPath());
        }
        // A time zone id is required and sent as given; its format is not checked here.
        if (StringUtils.isEmpty(timeZone)) {
            throw new KDAPIGateWayException(-1, "timeZone is empty!", ResManager.loadKDString("时区信息为空", "APIGatewayHelper_27", "dev-xkopen-business"), apiType.getPath());
        }

        // The header is built only after all arguments have passed, so bad input never touches the
        // request context.
        Map<String, String> requestHeader;
        /* 构建请求头 */
        try {
            String accountId = RequestContext.get().getAccountId();
            requestHeader = HeaderManager.createRequestHeader(accountId);
        } catch (KDAPIGateWayException e) {
            // Same re-wrapping as quotaOverview: messages kept, code set to -1, path added.
            throw new KDAPIGateWayException(-1, e.getMsg(), e.getCnMsg(), apiType.getPath());
        } catch (Exception e) {
            throw new KDAPIGateWayException(-1, "createRequestHeader exception!", ResManager.loadKDString("请求头创建异常", "APIGatewayHelper_29", "dev-xkopen-business"), apiType.getPath());
        }

        JSONObject requestBody = new JSONObject();
        requestBody.put("pageSize", pageSize);
        requestBody.put("pageIndex", pageIndex);
        // Start and end are sent as the Long values given, with no unit conversion in this method.
        requestBody.put("startTime", startTime);
        requestBody.put("endTime", endTime);
        // The stat type is sent as given and not range-checked.
        requestBody.put("statBizType", statBizType);
        requestBody.put("timeZone", timeZone);

        // Quota endpoint with the header built above.
        GatewayResponseInfo resp = GatewayApiManager.quotaRequest(requestHeader, requestBody, apiType);

        if (resp == null) {
            throw new KDAPIGateWayException(-1, "getOverviewStatList resp is null!", ResManager.loadKDString("“GatewayApiManager.quotaRequest”返回为null", "APIGatewayHelper_30", "dev-xkopen-business"), apiType.getPath());
        }

        // Success needs both the flag and data; otherwise the reply's details are thrown.
        if (resp.isSuccess() && resp.getData() != null) {
            // Data mapped into QuotaStatResp through a JSON object.
            JSONObject data = (JSONObject) JSONObject.toJSON(resp.getData());
            QuotaStatResp quotadetailResp = data.toJavaObject(QuotaStatResp.class);
            return quotadetailResp;
        } else {
            throw new KDAPIGateWayException(resp.getErrcode(), resp.getDescription(), resp.getDescription_cn(), apiType.getPath());
        }
    }

    /**
     * 租户额度按日统计列表
     *
     * @param statBizType 统计业务类型
     * @param bizId 业务id
     * @param pageSize 分页大小
     * @param pageIndex 分页页码
     * @param startTime 起始时间
     * @param endTime 结束时间
     * @param timeZone 标准时区id
     * @throws KDAPIGateWayException
     */
    public static QuotaStatResp getDayStatList(int statBizType, String bizId, int pageSize, int pageIndex, Long startTime, Long endTime, String timeZone) throws KDAPIGateWayException {
        // Lists daily quota statistics for one business item.
        GatewayApiTypeEnum apiType = GatewayApiTypeEnum.ACGW_GETDAYSTATLIST;
        // The business id is checked first, before the paging defaults and the range checks.
        if (StringUtils.isEmpty(bizId)) {
            throw new KDAPIGateWayException(-1, "bizId is empty!", ResManager.loadKDString("业务id为空", "APIGatewayHelper_28", "dev-xkopen-business"), apiType.getPath());
        }
        // Same defaults as getOverviewStatList: size 10, page 1.
        if (pageSize <= 0) {
            pageSize = 10;
        }
        if (pageIndex <= 0) {
            pageIndex = 1;
        }
        if (startTime == null || endTime == null) {
            throw new KDAPIGateWayException(-1, "startTime or endTime is null!", ResManager.loadKDString("起始或结束时间为空", "APIGatewayHelper_25", "dev-xkopen-business"), apiType.getPath());
        }
        // Same range rule: start not negative and end not before start.
        if (startTime < 0 || endTime.compareTo(startTime) < 0) {
            throw new KDAPIGateWayException(-1, "startTime is later than endTime!", ResManager.loadKDString("起始时间晚于结束时间", "APIGatewayHelper_26", "dev-xkopen-business"), apiType.getPath());
        }
        // The time zone id must be non-empty.
        if (StringUtils.isEmpty(timeZone)) {
            throw new KDAPIGateWayException(-1, "timeZone is empty!", ResManager.loadKDString("时区信息为空", "APIGatewayHelper_27", "dev-xkopen-business"), apiType.getPath());
        }
        Map<String, String> requestHeader;
        /* 构建请求头 */
        try {
            String accountId = RequestContext.get().getAccountId();
            // Header built from the current account after validation.
            requestHeader = HeaderManager.createRequestHeader(accountId);
        } catch (KDAPIGateWayException e) {
            throw new KDAPIGateWayException(-1, e.getMsg(), e.getCnMsg(), apiType.getPath());
        } catch (Exception e) {
            throw new KDAPIGateWayException(-1, "createRequestHeader exception!", ResManager.loadKDString("请求头创建异常", "APIGatewayHelper_29", "dev-xkopen-business"), apiType.getPath());
        }

        JSONObject requestBody = new JSONObject();
        requestBody.put("statBizType", statBizType);
        // The business id is sent together with the stat type.
        requestBody.put("bizId", bizId);
        requestBody.put("pageSize", pageSize);
        requestBody.put("pageIndex", pageIndex);
        requestBody.put("startTime", startTime);
        requestBody.put("endTime", endTime);
        requestBody.put("timeZone", timeZone);

        // Quota endpoint with the built header.
        GatewayResponseInfo resp = GatewayApiManager.quotaRequest(requestHeader, requestBody, apiType);

        if (resp == null) {
            throw new KDAPIGateWayException(-1, "getOverviewStatList resp is null!", ResManager.loadKDString("“GatewayApiManager.quotaRequest”返回为null", "APIGatewayHelper_30", "dev-xkopen-business"), apiType.getPath());
        }

        // Same success rule and QuotaStatResp mapping as getOverviewStatList.
        if (resp.isSuccess() && resp.getData() != null) {
            JSONObject data = (JSONObject) JSONObject.toJSON(resp.getData());
            QuotaStatResp quotadetailResp = data.toJavaObject(QuotaStatResp.class);
            return quotadetailResp;
        } else {
            throw new KDAPIGateWayException(resp.getErrcode(), resp.getDescription(), resp.getDescription_cn(), apiType.getPath());
        }
    }

    /**
     * 根据租户查询额度明细信息
     *
     * @return
     * @throws KDAPIGateWayException
     */
    public static QuotaDetailResp quotaDetail() throws KDAPIGateWayException {
        // Reads the tenant's detailed quota; like quotaOverview it takes no arguments.
        GatewayApiTypeEnum apiType = GatewayApiTypeEnum.ACGW_QUOTADETAIL;
        Map<String, String> requestHeader;
        /* 构建请求头 */
        try {
            String accountId = RequestContext.get().getAccountId();
            // Header from the current account.
            requestHeader = HeaderManager.createRequestHeader(accountId);
        } catch (KDAPIGateWayException e) {
            // Gateway exceptions are re-wrapped with code -1 and this path.
            throw new KDAPIGateWayException(-1, e.getMsg(), e.getCnMsg(), apiType.getPath());
        } catch (Exception e) {
            throw new KDAPIGateWayException(-1, "createRequestHeader exception!", ResManager.loadKDString("请求头创建异常", "APIGatewayHelper_29", "dev-xkopen-business"), apiType.getPath());
        }

        // Empty body; the header identifies the tenant.
        GatewayResponseInfo resp = GatewayApiManager.quotaRequest(requestHeader, new JSONObject(), apiType);

        if (resp == null) {
            // Null reply uses message key _31.
            throw new KDAPIGateWayException(-1, "quotaDetail resp is null!", ResManager.loadKDString("根据租户查询额度明细信息返回为null", "APIGatewayHelper_31", "dev-xkopen-business"), apiType.getPath());
        }

        if (resp.isSuccess() && resp.getData() != null) {
            // Data mapped into QuotaDetailResp through a JSON object.
            JSONObject data = (JSONObject) JSONObject.toJSON(resp.getData());
            QuotaDetailResp quotaDetailResp = data.toJavaObject(QuotaDetailResp.class);
            return quotaDetailResp;
        } else {
            throw new KDAPIGateWayException(resp.getErrcode(), resp.getDescription(), resp.getDescription_cn(), apiType.getPath());
        }
    }

    /**
     * 日账单列表查询
     *
     * @return
     * @throws KDAPIGateWayException
     */
    public static DayListResp dayList(int pageSize, int pageIndex) throws KDAPIGateWayException {
        // Pages through the tenant's daily bill list.
        GatewayApiTypeEnum apiType = GatewayApiTypeEnum.ACGW_DAYLIST;
        // Defaults are size 10 and page 1 when not positive.
        if (pageSize <= 0) {
            pageSize = 10;
        }
        if (pageIndex <= 0) {
            pageIndex = 1;
        }

        Map<String, String> requestHeader;
        try {
            String accountId = RequestContext.get().getAccountId();
            // Header from the current account.
            requestHeader = HeaderManager.createRequestHeader(accountId);
        } catch (KDAPIGateWayException e) {
            throw new KDAPIGateWayException(-1, e.getMsg(), e.getCnMsg(), apiType.getPath());
        } catch (Exception e) {
            throw new KDAPIGateWayException(-1, "createRequestHeader exception!", ResManager.loadKDString("请求头创建异常", "APIGatewayHelper_29", "dev-xkopen-business"), apiType.getPath());
        }
        JSONObject requestBody = new JSONObject();
        requestBody.put("pageSize", pageSize);
        requestBody.put("pageIndex", pageIndex);

        // Body holds only the paging values.
        GatewayResponseInfo resp = GatewayApiManager.quotaRequest(requestHeader, requestBody, apiType);

        if (resp == null) {
            // Null reply uses message key _32.
            throw new KDAPIGateWayException(-1, "dayList resp is null!", ResManager.loadKDString("获取租户上个月每日调用总数返回为null", "APIGatewayHelper_32", "dev-xkopen-business"), apiType.getPath());
        }

        if (resp.isSuccess() && resp.getData() != null) {
            // Data mapped into DayListResp through a JSON object.
            JSONObject data = (JSONObject) JSONObject.toJSON(resp.getData());
            DayListResp dayListResp = data.toJavaObject(DayListResp.class);
            return dayListResp;
        } else {
            throw new KDAPIGateWayException(resp.getErrcode(), resp.getDescription(), resp.getDescription_cn(), apiType.getPath());
        }
    }

    /**
     * 生成租户当天调用明细账单
     *
     * @return
     * @throws KDAPIGateWayException
     */
    public static BillGenResp dayBillGen(String statTime) throws KDAPIGateWayException {
        // Asks the gateway to generate the detail bill for the given stat time.
        GatewayApiTypeEnum apiType = GatewayApiTypeEnum.ACGW_DAYBILLGEN;
        // The stat time must be non-empty; its format is not checked here.
        if (StringUtils.isEmpty(statTime)) {
            throw new KDAPIGateWayException(-1, "statTime is empty!", ResManager.loadKDString("账单日期为空", "APIGatewayHelper_33", "dev-xkopen-business"), apiType.getPath());
        }

        Map<String, String> requestHeader;
        try {
            String accountId = RequestContext.get().getAccountId();
            // Header from the current account.
            requestHeader = HeaderManager.createRequestHeader(accountId);
        } catch (KDAPIGateWayException e) {
            throw new KDAPIGateWayException(-1, e.getMsg(), e.getCnMsg(), apiType.getPath());
        } catch (Exception e) {
            throw new KDAPIGateWayException(-1, "createRequestHeader exception!", ResManager.loadKDString("请求头创建异常", "APIGatewayHelper_29", "dev-xkopen-business"), apiType.getPath());
        }
        JSONObject requestBody = new JSONObject();
        // The tenant id comes from HeaderManager.getBusinessID() outside any try, so a failure
        // there propagates as thrown.
        requestBody.put("tenantId", HeaderManager.getBusinessID());
        requestBody.put("statTime", statTime);

        // Quota endpoint with the header and the tenant id plus stat time in the body.
        GatewayResponseInfo resp = GatewayApiManager.quotaRequest(requestHeader, requestBody, apiType);

        if (resp == null) {
            // Null reply uses message key _34.
            throw new KDAPIGateWayException(-1, "dayBillGen resp is null!", ResManager.loadKDString("生成租户当天调用明细账单接口返回为null", "APIGatewayHelper_34", "dev-xkopen-business"), apiType.getPath());
        }

        if (resp.isSuccess() && resp.getData() != null) {
            JSONObject data = (JSONObject) JSONObject.toJSON(resp.getData());
            // Data mapped into BillGenResp through a JSON object.
            BillGenResp billGenResp = data.toJavaObject(BillGenResp.class);
            return billGenResp;
        } else {
            throw new KDAPIGateWayException(resp.getErrcode(), resp.getDescription(), resp.getDescription_cn(), apiType.getPath());
        }
    }

    /**
     * 日账单详细
     *
     * @return
     * @throws KDAPIGateWayException
     */
    public static BillDetailResp dayBillDetail(String billId) throws KDAPIGateWayException {
        // Reads one bill's details by its id.
        GatewayApiTypeEnum apiType = GatewayApiTypeEnum.ACGW_DAYBILLDETAIL;
        // The bill id is required.
        if (StringUtils.isEmpty(billId)) {
            throw new KDAPIGateWayException(-1, "billId is empty!", ResManager.loadKDString("账单id为空", "APIGatewayHelper_35", "dev-xkopen-business"), apiType.getPath());
        }

        // Uses the GET variant with the bill id as argument; unlike the other quota calls, no
        // header is built in this method.
        GatewayResponseInfo resp = GatewayApiManager.quotaRequest_get(apiType, billId);

        if (resp == null) {
            // Null reply uses message key _36.
            throw new KDAPIGateWayException(-1, "dayBillDetail resp is null!", ResManager.loadKDString("查询账单详情返回为null", "APIGatewayHelper_36", "dev-xkopen-business"), apiType.getPath());
        }

        if (resp.isSuccess() && resp.getData() != null) {
            // Data mapped into BillDetailResp through a JSON object.
            JSONObject data = (JSONObject) JSONObject.toJSON(resp.getData());
            BillDetailResp billDetailResp = data.toJavaObject(BillDetailResp.class);
            return billDetailResp;
        } else {
            // Failure or missing data throws with the reply's code and descriptions.
            throw new KDAPIGateWayException(resp.getErrcode(), resp.getDescription(), resp.getDescription_cn(), apiType.getPath());
        }
    }

}
