/*
 * Registers a new third-party app from a sync request. The request is validated, then an unsaved
 * third_app record is built with two access strategies and a fresh AES key. The API gateway is
 * asked to create the app from a preset application, a token is requested, and the record is
 * saved. The record's generated id is sent to the gateway as the external id, so the record must
 * exist before the gateway call. The returned map carries the plain Base64 key under "publickey"
 * and the gateway identity under "identity".
 */
package kd.bos.qing.dw.plugin.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.openapi.common.util.EncryptUtil;
import kd.bos.openapi.form.plugin.thirdapp.entity.StrategyTypeCodeEnum;
import kd.bos.orm.query.QFilter;
import kd.bos.qing.dw.plugin.model.xk.AppCreateInfoResp;
import kd.bos.qing.dw.plugin.model.xk.AppInfo;
import kd.bos.qing.dw.plugin.model.xk.KDAPIGateWayException;
import kd.bos.qing.dw.plugin.model.xk.KdXkSyncAppException;
import kd.bos.qing.dw.plugin.model.xk.ThirdAppSyncDto;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.util.AESUtils;
import kd.bos.util.PasswordEncryptUtil;
import kd.bos.util.StringUtils;

/**
 * All methods are static and keep no state; the only data shared between steps is the app record
 * and the map passed along.
 */
public class XKOpenSyncApp {

    /**
     * Steps run in a fixed order: validation, record building, then gateway calls;
     * buildCreateAppParam reads the primary key that buildApp sets, so they cannot be swapped.
     */
    public static Map<String,String> syncApp(ThirdAppSyncDto thirdAppSyncDto) throws KdXkSyncAppException{
        Map<String,String> dataMap = new HashMap<>();
        validateParam(thirdAppSyncDto);
        DynamicObject app = buildApp(thirdAppSyncDto,dataMap);
        // With no user name in the request context, "administrator" is sent to the gateway as the
        // operator and token user.
        String userName = RequestContext.get().getUserName();
        if (StringUtils.isEmpty(userName)) {
            userName = "administrator";
        }
        List<AppInfo> appInfoList = buildCreateAppParam(app,userName);
        try{
            List<AppCreateInfoResp> infoRespList = APIGatewayHelper.preCreateByPresetApp(appInfoList);
            // A null or empty list counts as failure; only the first response is read because
            // exactly one AppInfo is sent.
            if (infoRespList == null || infoRespList.isEmpty()) {
                throw new KdXkSyncAppException(ResManager.loadKDString("“APIGatewayHelper.preCreateByPresetApp”返回为空","XKOpenSyncApp_0", "dev-xkopen-business"));
            }
            AppCreateInfoResp resp = infoRespList.get(0);
            if (resp.getErrorMsg() != null) {
                int errCode = resp.getErrorMsg().getErrcode();
                // 4656: the gateway already has a registered third-party app with the same code
                if (errCode == 4656) {
                    throw new KdXkSyncAppException(ResManager.loadKDString("网关存在相同“编码”且已注册的第三方应用，请删除后再执行预置应用同步。","XKOpenSyncApp_1", "dev-xkopen-business"));
                }
                // Any other error code is reported with the gateway's Chinese description inserted
                // into the message.
                throw new KdXkSyncAppException(ResManager.loadKDString( "调用“/manageapi/app/createbypresetapp”发送错误，错误原因：%1$s。", "XKOpenSyncApp_2", "dev-xkopen-business", resp.getErrorMsg().getDescription_cn()));
            }

            app.set("appkey", resp.getAppId());
            app.set("appsecret", resp.getAppSecret());
            app.set("gatewayappid", resp.getApplicationId());
            // The token call uses the gateway secret and application id. item1 becomes the
            // identity and item2 replaces the appsecret set just above, so the saved record holds
            // item2, not resp.getAppSecret().
            Tuple<String, String> tokenAndSecret = APIGatewayHelper.appGenerateToken(resp.getAppSecret(), resp.getApplicationId(),userName);
            app.set("identity", tokenAndSecret.item1);
            app.set("appsecret", tokenAndSecret.item2);
            // Nothing is saved until both gateway calls have succeeded, so any earlier exception
            // leaves no third_app row behind.
            SaveServiceHelper.save(new DynamicObject[] { app });
            // The split entity stores key, secret and identity under the same id; a row is written
            // only when none exists, so an existing row is never updated here.
            DynamicObject appSplit = QueryServiceHelper.queryOne("xkopenthird_appsplit", "id,appkey,appsecret,identity",
                new QFilter("id", "=", app.get("id")).toArray());
            if (appSplit == null) {
                DynamicObject splitDy = BusinessDataServiceHelper.newDynamicObject("xkopenthird_appsplit");
                splitDy.set("id", app.get("id"));
                splitDy.set("appkey", resp.getAppId());
                splitDy.set("appsecret", tokenAndSecret.item2);
                splitDy.set("identity", tokenAndSecret.item1);
                SaveServiceHelper.save(new DynamicObject[] { splitDy });
            }

            dataMap.put("identity",tokenAndSecret.item1);
            return dataMap;

        }catch (KDAPIGateWayException e){
            // Only gateway exceptions are wrapped here; a KdXkSyncAppException thrown inside the
            // try propagates unchanged.
            throw new KdXkSyncAppException(e.getCnMsg());
        }

    }

    /**
     * Builds a one-element list whose external id is the record's primary key as text (id 123
     * becomes "123"); enable and stop times stay null.
     */
    private static List<AppInfo> buildCreateAppParam(DynamicObject app,String userName){
        List<AppInfo> appInfoList = new ArrayList<>();
        AppInfo appInfo = new AppInfo();
        appInfo.setPresetApplicationId(app.getString("presetappid"));
        appInfo.setAppExternalId(app.getPkValue().toString());
        appInfo.setOperator(userName);
        appInfo.setLastenabletime(null);
        appInfo.setLaststoptime(null);
        appInfoList.add(appInfo);
        return appInfoList;
    }

    /**
     * Throws if a third_app with the same number already exists. Otherwise it fills a new, unsaved
     * record with a freshly generated id and fixed flags: enabled, status C, gateway app, all APIs
     * allowed. As a side effect it adds "publickey" to dataMap.
     */
    private static DynamicObject buildApp(ThirdAppSyncDto thirdAppSyncDto,Map<String,String> dataMap) throws KdXkSyncAppException{
        QFilter filter = new QFilter("number", "=", thirdAppSyncDto.getAppExternalCode());
        DynamicObject appDynamicObject = BusinessDataServiceHelper.loadSingle("third_app", filter.toArray());
        if (appDynamicObject != null) {
            throw new KdXkSyncAppException(ResManager.loadKDString("应用编码“%1$s”已经存在，同步失败。", "XKOpenSyncApp_3", "dev-xkopen-business", thirdAppSyncDto.getAppExternalCode()));
        }
        appDynamicObject = BusinessDataServiceHelper.newDynamicObject("third_app");
        Long id = DB.genLongId("t_open_3rdapps");
        appDynamicObject.set("id", id);
        appDynamicObject.set("creator", RequestContext.get().getCurrUserId());
        appDynamicObject.set("number", thirdAppSyncDto.getAppExternalCode());
        appDynamicObject.set("name", thirdAppSyncDto.getAppName());
        appDynamicObject.set("discription", thirdAppSyncDto.getDiscription());
        appDynamicObject.set("presetappid", thirdAppSyncDto.getPresetApplicationId());
        appDynamicObject.set("enable", "1");
        appDynamicObject.set("status", "C");
        appDynamicObject.set("isgatewayapp", Boolean.TRUE);
        appDynamicObject.set("allowallapi", Boolean.TRUE);
        appDynamicObject.set("apptype", "1");
        appDynamicObject.set("isagencyuser", "false");
        appDynamicObject.set("isenhancetoken", "false");
        // Two strategy rows are added in order, access token first and digest auth second, each
        // referencing its access_strategy_type record.
        DynamicObjectCollection entryEntity = appDynamicObject.getDynamicObjectCollection("strategy");
        DynamicObject accessTokenEntry = entryEntity.addNew();
        DynamicObject accessTokenStrategy = BusinessDataServiceHelper.loadSingle(StrategyTypeCodeEnum.ACCESS_TOKEN.getId(),"access_strategy_type");
        accessTokenEntry.set("strategytypeid", accessTokenStrategy);
        // The secret goes onto the record only after passing through PasswordEncryptUtil with
        // salt; the plain value is not stored.
        String syspwd = PasswordEncryptUtil.getEncryptePasswordWithSalt(thirdAppSyncDto.getAppSecret());
        appDynamicObject.set("syspwd", syspwd);
        DynamicObject digestAuthEntry = entryEntity.addNew();
        DynamicObject digestAuthStrategy = BusinessDataServiceHelper.loadSingle(StrategyTypeCodeEnum.DIGEST_AUTH.getId(),"access_strategy_type");
        digestAuthEntry.set("strategytypeid", digestAuthStrategy);
        String base64EncodeKey = "";
        try {
            // A key-generation failure aborts the build before dataMap is touched.
            base64EncodeKey = AESUtils.getBase64EncodeKey();
        }catch (Exception e){
            throw new KdXkSyncAppException(e.getMessage());
        }
        // The caller gets the raw Base64 key, while the record stores the EncryptUtil-encoded
        // form.
        dataMap.put("publickey",base64EncodeKey);
        String publickey = EncryptUtil.encode(base64EncodeKey);
        appDynamicObject.set("publickey", publickey);
        return appDynamicObject;
    }


    /**
     * Fields are checked in a fixed order and the first empty one throws, so each call reports a
     * single problem.
     */
    private static void validateParam(ThirdAppSyncDto thirdAppSyncDto) throws KdXkSyncAppException{
        String presetApplicationId = thirdAppSyncDto.getPresetApplicationId();
        if (StringUtils.isEmpty(presetApplicationId)) {
            throw new KdXkSyncAppException(ResManager.loadKDString("“presetApplicationId”为空",  "XKOpenSyncApp_4", "dev-xkopen-business"));
        }
        String appName = thirdAppSyncDto.getAppName();
        if (StringUtils.isEmpty(appName)) {
            throw new KdXkSyncAppException(ResManager.loadKDString("appName为空", "XKOpenSyncApp_5", "dev-xkopen-business"));
        }
        String appExternalCode = thirdAppSyncDto.getAppExternalCode();
        if (StringUtils.isEmpty(appExternalCode)) {
            throw new KdXkSyncAppException(ResManager.loadKDString( "“appExternalCode”为空",  "XKOpenSyncApp_6", "dev-xkopen-business"));
        }
        String discription = thirdAppSyncDto.getDiscription();
        if (StringUtils.isEmpty(discription)) {
            throw new KdXkSyncAppException(ResManager.loadKDString( "“discription”为空",  "XKOpenSyncApp_7", "dev-xkopen-business"));
        }
        String appSecret = thirdAppSyncDto.getAppSecret();
        // 16-50 characters mixing upper case, lower case, digits and special characters
        if (StringUtils.isEmpty(appSecret) ||
                !appSecret.matches(
                        "^(?![A-Za-z0-9_]+$)(?![a-z0-9_\\W]+$)(?![A-Za-z_\\W]+$)(?![A-Z0-9_\\W]+$)[a-zA-Z0-9_\\W]{16,50}$")) {
            throw new KdXkSyncAppException(ResManager.loadKDString("“AccessToken”认证密钥不符合密码复杂性及长度要求（16~50位字符，大小写及数字、特殊符号混合）。",  "XKOpenSyncApp_8", "dev-xkopen-business"));
        }
    }


}
