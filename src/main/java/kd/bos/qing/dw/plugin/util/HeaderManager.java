/*
 * Supplies the tenant credentials and signed HTTP headers used to call the API gateway and the
 * seed service. The business id and tenant secret are looked up first in JVM system properties
 * keyed by tenant id, then in the local xkopen_tenant_secret record. There the secret is stored
 * encrypted and is unlocked with the sign held in the TENANTINFO or TENANTINFO_GLOBAL gateway
 * parameter that GatewayUtil chooses. The header builders combine these with a millisecond
 * timestamp and a random nonce and sign them with v1Sign. The register flow opens the tenant
 * registration form whenever either credential cannot be resolved.
 */
package kd.bos.qing.dw.plugin.util;

import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.qing.dw.plugin.model.xk.KDAPIGateWayException;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.util.EncryptUtils;
import kd.bos.util.StringUtils;

/**
 * Description: Header管理类
 */
public class HeaderManager {
    public static final String OPENAPI_GATEWAYPARM = "openapi_gatewayparm";
    public static final String XKOPEN_TENANT_SECRET = "xkopen_tenant_secret";
    private static Log logger = LogFactory.getLog(HeaderManager.class);
    private static final String PARMVALUE = "parmvalue";
    private static final String XKOPEN = "xkopen";

    /**
     * 获取租户秘钥
     *
     * @return
     */
    public static String getTenantSecret() throws KDAPIGateWayException {
        String tenantSecret = "";
        // System properties are consulted only when the MCOPEN gateway parameter is not TRUE;
        // otherwise the lookup goes straight to the local record.
        if (!isUseMCTenantKey()) {
            String tenantId = RequestContext.get().getTenantId();
            // 从mc中获取 tenant_secret
            tenantSecret = getTenantSecretByTenantIdFromMC(tenantId);
        }

        // A null or empty property value falls through to the local record instead of being
        // returned.
        if (!StringUtils.isEmpty(tenantSecret)) {
            return tenantSecret;
        }

        //存储租户Id,加密Securecode
        DynamicObject seedInfoDyObj = QueryServiceHelper.queryOne(XKOPEN_TENANT_SECRET, "id,tenant_secret", new QFilter[]{new QFilter("id", "!=", null)});
        if (seedInfoDyObj != null && !StringUtils.isEmpty(seedInfoDyObj.getString("tenant_secret"))) {

            //存储sign信息:用来解密租户Securecode
            String tenantInfoKey = "TENANTINFO";
            //境外识别
            boolean isGlobalGateway = GatewayUtil.isGlobalGateway();
            // The global flag selects which gateway parameter holds the decryption sign: global
            // deployments read TENANTINFO_GLOBAL instead of TENANTINFO.
            if (isGlobalGateway) {
                //选择境外秘钥
                tenantInfoKey = "TENANTINFO_GLOBAL";
            }

            DynamicObject seedConfDyObj = QueryServiceHelper.queryOne(OPENAPI_GATEWAYPARM, "number,parmvalue", new QFilter[]{new QFilter("number", "=", tenantInfoKey)});
            if (seedConfDyObj != null && !StringUtils.isEmpty(seedConfDyObj.getString(PARMVALUE))) {
                try {
                    String seedConfStr = seedConfDyObj.getString(PARMVALUE);
                    //解密
                    String tenantInfo = EncryptUtils.decrypt(XKOPEN, seedConfStr);
                    JSONObject parseJson = JSONObject.parseObject(tenantInfo);
                    String sign = parseJson.getString("sign");
                    return AESUtil.decrypt16(seedInfoDyObj.getString("tenant_secret"), sign);
                } catch (Exception e) {
                    logger.error(ResManager.loadKDString("解析本地秘钥失败", "HeaderManager_2", "dev-xkopen-business"));
                    throw new KDAPIGateWayException(1003, "", ResManager.loadKDString("解析本地秘钥失败", "HeaderManager_2", "dev-xkopen-business"));
                }
            } else {
                // Error 1002 means a stored secret exists but the parameter carrying its sign is
                // missing or empty.
                logger.error(ResManager.loadKDString("本地秘钥解析sign获取失败", "HeaderManager_1", "dev-xkopen-business"));
                throw new KDAPIGateWayException(1002, "", ResManager.loadKDString("本地秘钥解析sign获取失败", "HeaderManager_1", "dev-xkopen-business"));
            }
        } else {
            // Error 1001 means neither a system property nor a non-empty local tenant_secret was
            // found.
            logger.error(ResManager.loadKDString("本地租户秘钥获取失败", "HeaderManager_0", "dev-xkopen-business"));
            throw new KDAPIGateWayException(1001, "", ResManager.loadKDString("本地租户秘钥获取失败", "HeaderManager_0", "dev-xkopen-business"));
        }
    }

    /**
     * 根据租户ID获取租户秘钥
     *
     * @return
     */
    public static String getTenantSecretByTenantIdFromMC(String tenantId) {
        if (StringUtils.isEmpty(tenantId)) {
            logger.error("tenantId is null or empty!");
            throw new IllegalArgumentException("tenantId is null or empty!");
        }
        // The property name puts the tenant id on both sides of a fixed marker, so tenant id abc
        // is looked up as abc_zhmy_abc. A missing property yields null, which callers treat as not
        // configured.
        String key = String.format("%s_%s_%s", tenantId, "zhmy", tenantId);
        return System.getProperty(key);
    }

    /**
     * 根据租户ID获取租户业务ID
     *
     * @return
     */
    public static String getTenantBusinessIdByTenantIdFromMC(String tenantId) {
        if (StringUtils.isEmpty(tenantId)) {
            logger.error("tenantId is null or empty!");
            throw new IllegalArgumentException("tenantId is null or empty!");
        }
        // Same naming scheme as the secret lookup but with the zhid marker, so tenant id abc reads
        // abc_zhid_abc.
        String key = String.format("%s_%s_%s", tenantId, "zhid", tenantId);
        return System.getProperty(key);
    }

    /**
     * 获取租户Id
     *
     * @return
     */
    public static String getBusinessID() throws KDAPIGateWayException {

        String businessId = "";
        // Follows the same MCOPEN rule and fallback order as getTenantSecret. The local fallback
        // here is the plain tenantid column, with no decryption.
        if (!isUseMCTenantKey()) {
            String tenantId = RequestContext.get().getTenantId();
            // 从mc中获取 业务ID
            businessId = getTenantBusinessIdByTenantIdFromMC(tenantId);
        }

        if (!StringUtils.isEmpty(businessId)) {
            return businessId;
        }

        DynamicObject seedInfoDyobj = QueryServiceHelper.queryOne(XKOPEN_TENANT_SECRET, "id,tenantid", new QFilter[]{new QFilter("id", "!=", null)});
        if (seedInfoDyobj != null && !StringUtils.isEmpty(seedInfoDyobj.getString("tenantid"))) {
            return seedInfoDyobj.getString("tenantid");
        }
        logger.error(ResManager.loadKDString("本地tenantid获取失败", "HeaderManager_3", "dev-xkopen-business"));
        // Error 2001 means no business id could be resolved from either source.
        throw new KDAPIGateWayException(2001, "", ResManager.loadKDString("本地tenantid获取失败", "HeaderManager_3", "dev-xkopen-business"));
    }

    public static boolean isTenantSecretExist() {
        try {
            // Only the gateway exception is mapped to false. An IllegalArgumentException from an
            // empty tenant id still propagates to the caller.
            return StringUtils.isNotEmpty(HeaderManager.getTenantSecret());
        } catch (KDAPIGateWayException ex) {
            return false;
        }
    }

    public static boolean isTenantBusinessIdExist() {
        try {
            return StringUtils.isNotEmpty(HeaderManager.getBusinessID());
        } catch (KDAPIGateWayException ex) {
            return false;
        }
    }

    /**
     * Returns true only when an MCOPEN row exists and its value is exactly TRUE. Other casing, an
     * empty value or a missing row all give false.
     */
    private static boolean isUseMCTenantKey() {
        DynamicObject dyn = QueryServiceHelper.queryOne(OPENAPI_GATEWAYPARM, "number,parmvalue", new QFilter[]{new QFilter("number", "=", "MCOPEN")});
        if (dyn == null) {
            return false;
        }
        return "TRUE".equals(dyn.getString(PARMVALUE));
    }


    /**
     * 生成网关所需要的http请求头
     *
     * @return
     */
    public static Map<String, String> createRequestHeader(String accountid) throws NoSuchAlgorithmException, InvalidKeyException, KDAPIGateWayException {
        // Both lookups throw KDAPIGateWayException when a credential cannot be found, so no header
        // is built without them. The id type is always tenant.
        String businessID = getBusinessID();
        String businessIDType = "tenant";
        String tenantSecret = HeaderManager.getTenantSecret();
        // The same timestamp string is both signed and sent as a header, so it is computed once
        // and passed through.
        String timestamp = System.currentTimeMillis() + "";
        String nonce = HeaderManager.nonce();

        //生成 http抬头所需的相关参数
        return createRequestHeader(accountid, timestamp, nonce, businessID, businessIDType, tenantSecret);
    }

    /**
     * 生成网关所需要的http请求头
     *
     * @param timestamp
     * @param nonce
     * @param businessID
     * @param businessIDType
     * @param secret
     * @return
     */
    public static Map<String, String> createRequestHeader(String accountid, String timestamp, String nonce, String businessID, String businessIDType, String secret) throws NoSuchAlgorithmException, InvalidKeyException {

        // Returns null rather than throwing when any credential is empty. Timestamp and nonce are
        // not checked and go straight to v1Sign.
        if (StringUtils.isEmpty(businessID)
                || StringUtils.isEmpty(businessIDType)
                || StringUtils.isEmpty(secret)) {
            return null;
        }

        // The signature covers only the timestamp followed by the nonce; the id, account and body
        // are not part of it.
        String sign = v1Sign(secret, timestamp, nonce);
        Map<String, String> header = new HashMap<>();
        header.put("x-acgw-timestamp", timestamp);
        header.put("x-acgw-nonce", nonce);
        header.put("x-acgw-sign", sign);
        header.put("x-acgw-id", businessID);
        header.put("x-acgw-idtype", businessIDType);
        header.put("content-type", "application/json;charset=utf-8");
        // The account header is optional and is omitted for a null or empty account id.
        if (!StringUtils.isEmpty(accountid)) {
            header.put("x-acgw-accountid", accountid);
        }

        logger.info("网关接口请求头:{}", header.toString());

        return header;
    }

    /**
     * 生成种子服务所需要的http请求头
     *
     * @return
     */
    public static Map<String, String> createTenantRequestHeader() throws NoSuchAlgorithmException, InvalidKeyException {

        // Unlike getTenantSecret, this uses the decrypted sign itself as the HMAC key and sends
        // the appid alongside it. Decrypt or parse exceptions are not caught here and propagate to
        // the caller.
        String tenantInfoKey = "TENANTINFO";
        boolean isGlobalGateway = GatewayUtil.isGlobalGateway();
        if (isGlobalGateway) {
            tenantInfoKey = "TENANTINFO_GLOBAL";
        }

        DynamicObject dynamicObject = QueryServiceHelper.queryOne(OPENAPI_GATEWAYPARM, "number,parmvalue", new QFilter[]{new QFilter("number", "=", tenantInfoKey)});
        String secret = "";
        String appid = "";
        // With no parameter row, secret stays empty and the method returns null below.
        if (dynamicObject != null) {
            String parmvalue = dynamicObject.getString(PARMVALUE);
            String tenantInfo = EncryptUtils.decrypt(XKOPEN, parmvalue);
            JSONObject parseJson = JSONObject.parseObject(tenantInfo);
            appid = parseJson.getString("appid");
            secret = parseJson.getString("sign");
        }

        String timestamp = System.currentTimeMillis() + "";
        String nonce = HeaderManager.nonce();

        // Returns null before signing, because SecretKeySpec rejects an empty key.
        if (StringUtils.isEmpty(secret)) {
            return null;
        }

        String sign = v1Sign(secret, timestamp, nonce);
        Map<String, String> header = new HashMap<>();
        header.put("content-type", "application/json;charset=utf-8");
        header.put("x-acgw-timestamp", timestamp);
        header.put("x-acgw-nonce", nonce);
        header.put("x-acgw-sign", sign);
        // appid is added even when the JSON lacked it, in which case the header value is null.
        header.put("x-acgw-appid", appid);

        logger.info("种子服务请求头:{}", header.toString());

        return header;
    }

    /**
     * 生成随机数
     *
     * @return
     */
    public static String nonce() {
        // A random UUID has 32 hex digits once its four hyphens are removed, so the nonce is 32
        // lowercase hex characters.
        String nonce = UUID.randomUUID().toString().replace("-", "");
        if (nonce.length() > 32) {
            nonce = nonce.substring(0, 32);
        }
        return nonce;
    }

    /**
     * V1 签名生成
     *
     * @param key       秘钥
     * @param timestamp 时间戳
     * @param nonce     UUID随机字符串
     * @return
     * @throws NoSuchAlgorithmException
     * @throws InvalidKeyException
     */
    public static String v1Sign(String key, String timestamp, String nonce) throws NoSuchAlgorithmException, InvalidKeyException {
        Mac sha256HMAC = Mac.getInstance("HmacSHA256");
        // The message is the timestamp immediately followed by the nonce, with no separator:
        // timestamp 1000 and nonce ab give 1000ab.
        StringBuilder sb = new StringBuilder();
        sb.append(timestamp);
        sb.append(nonce);
        // The key bytes are the UTF-8 encoding of the secret string. The 32-byte HMAC result is
        // returned as 44 characters of standard Base64.
        SecretKeySpec secret_key = new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256");
        sha256HMAC.init(secret_key);
        return Base64.getEncoder().encodeToString(sha256HMAC.doFinal(sb.toString().getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * 检测租户注册状态
     */
    public static void doSeedTenantRegisterFlow(IFormView view) {
        //检查秘钥是否配置
        try {
            // getBusinessID runs first, so a missing business id opens the form without ever
            // reading the secret.
            String businessID = HeaderManager.getBusinessID();
            String tenantSecret = HeaderManager.getTenantSecret();
            // Only whether the secret is non-empty is logged, not its value.
            logger.info("businessId {} tenantSecret exists {}", businessID, StringUtils.isNotEmpty(tenantSecret));
        } catch (KDAPIGateWayException ex) {
            // Only the gateway exception triggers registration. An empty tenant id, or a null view
            // passed to the form opener, raises IllegalArgumentException to the caller.
            logger.error(ex);
            //秘钥未配置时打开注册页面
            openSeedTenantRegister(view);
        }
    }

    /**
     * 打开租户注册弹窗
     *
     * @param view
     */
    public static void openSeedTenantRegister(IFormView view) {
        // A null view is rejected before any form parameter is built.
        if (view == null) {
            throw new IllegalArgumentException(ResManager.loadKDString("入参异常", "HeaderManager_4", "dev-xkopen-business"));
        }
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setFormId("xkopen_tenant_register");
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        view.showForm(formShowParameter);
    }
}
