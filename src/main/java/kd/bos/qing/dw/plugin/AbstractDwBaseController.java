/*
 * Bridges the qing_dw plugin to remote DW services and sets up the shared third-party app
 * credentials used for data cloud access. Most public methods pack their arguments into an Object
 * array, call a named method on QingDwExternalService through DispatchServiceHelper, and cast the
 * returned ApiResponse. A few unwrap the response and turn a non-success code into an Exception.
 * initDataCloudAppAuth reconciles three things: the stored DW3rdAppInfo record, the platform
 * ThirdAppService entry and, on the XK path, an external identity. It does this under one static
 * lock so that concurrent callers in the same JVM do not each create an app or secret. Request
 * helpers read a servlet body and validate query parameters.
 */
package kd.bos.qing.dw.plugin;

import com.kingdee.bos.qing.dw.model.DwDBQueryAuthResult;
import com.kingdee.bos.qing.dw.model.QueryMode;
import com.kingdee.bos.qing.openapi.dw.ApiResponse;
import com.kingdee.bos.qing.openapi.dw.request.DwFilterItem;
import com.kingdee.bos.qing.openapi.dw.response.AbstractNode;
import com.kingdee.bos.qing.openapi.dw.response.DW3rdAppInfo;
import com.kingdee.bos.qing.openapi.dw.response.DWCatalogNode;
import com.kingdee.bos.qing.openapi.dw.response.DWCatalogTablesResponse;
import com.kingdee.bos.qing.openapi.dw.response.DWCatalogTablesV2Response;
import com.kingdee.bos.qing.openapi.dw.response.DWTableInfo;
import com.kingdee.bos.qing.openapi.dw.response.DWTableMeta;
import com.kingdee.bos.qing.util.CollectionUtils;
import com.kingdee.bos.qing.util.LogUtil;
import com.kingdee.bos.qing.util.StringUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

import javax.servlet.http.HttpServletRequest;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.openapi.common.result.CustomApiResult;
import kd.bos.openapi.common.util.EncryptUtil;
import kd.bos.openapi.service.thirdapp.impl.ThirdAppServiceImpl;
import kd.bos.openapi.thirdapp.ThirdAppDto;
import kd.bos.openapi.thirdapp.ThirdAppService;
import kd.bos.qing.dw.plugin.model.request.QueryDwBaseParam;
import kd.bos.qing.dw.plugin.model.response.DataCloudAppAuth;
import kd.bos.qing.dw.plugin.util.XKUtil;
import kd.bos.servicehelper.DispatchServiceHelper;

public class AbstractDwBaseController {
    /**
     * These application and service names are passed to every DispatchServiceHelper call; the
     * supporter service is used only for DB query authorisation.
     */
    protected static final String APP_ID_DW = "qing_dw";
    protected static final String SERVICE_NAME_DW = "QingDwExternalService";
    protected static final String SERVICE_NAME_DW_DB_QUERY_SUPPORTER = "QingDwDBQuerySupportService";
    /**
     * This value is both the appId of the stored DW3rdAppInfo record and the number used to find
     * or create the third-party app, which keeps the two tied together.
     */
    protected static final String DATA_CLOUD_PRESET_APP_NUMBER = "K_AGENT";
    protected static final String DATA_CLOUD_PRESET_APP_NAME = "小K智能体";
    protected static final String DATA_CLOUD_PRESET_APP_DESC = "小K智能体，数据云取数。";
    /**
     * createNewThirdAppForXK reads this system property for the gateway primary key; the next
     * constant is the default used when the property is not set.
     */
    protected static final String DATA_CLOUD_PRESET_APP_GW_PRIMARY_KEY = "datacloud.kagent.gw.primarykey";
    protected static final String DATA_CLOUD_PRESET_APP_GW_PRIMARY_KEY_VALUE = "YOUR_GW_PRIMARY_KEY";

    /**
     * The lock is static, so it serialises initDataCloudAppAuth across all controller instances in
     * this JVM; it does not coordinate separate processes.
     */
    private static final ReentrantLock INSTANCE_LOCK = new ReentrantLock();

    /**
     * The cast is unchecked because generics are erased, so a mismatched payload type only fails
     * when the caller reads the data.
     */
    public ApiResponse<AbstractNode> getDwTables() {
        ApiResponse<AbstractNode> response = (ApiResponse<AbstractNode>) DispatchServiceHelper.invokeBOSService(APP_ID_DW, SERVICE_NAME_DW,
                "getDwTables");
        return response;
    }

    public ApiResponse<DWTableMeta> getTableMeta(String dataspaceName, String tableName) {
        ApiResponse<DWTableMeta> response = (ApiResponse<DWTableMeta>) DispatchServiceHelper.invokeBOSService(APP_ID_DW, SERVICE_NAME_DW,
                "getTableMeta", dataspaceName, tableName);
        return response;
    }

    /**
     * Calls the same remote method as the two-argument overload, with the preset flag appended as
     * a third element of the argument array.
     */
    public ApiResponse<DWTableMeta> getTableMeta(String dataspaceName, String tableName, Boolean preset) {
        ApiResponse<DWTableMeta> response = (ApiResponse<DWTableMeta>) DispatchServiceHelper.invokeBOSService(APP_ID_DW, SERVICE_NAME_DW,
                "getTableMeta", dataspaceName, tableName, preset);
        return response;
    }

    /**
     * selectFieldNames and filters are forwarded as they are, so null or empty lists reach the
     * remote service unchanged.
     */
    public ApiResponse<DWTableInfo> getDwTableInfo(String dataspaceName, String tableName, List<String> selectFieldNames, List<DwFilterItem> filters) {
        ApiResponse<DWTableInfo> response = (ApiResponse<DWTableInfo>) DispatchServiceHelper.invokeBOSService(APP_ID_DW, SERVICE_NAME_DW,
                "getDwTableInfo", dataspaceName, tableName, selectFieldNames, filters);
        return response;
    }

    public ApiResponse<DWTableInfo> getDwTableInfo(String dataspaceName, String tableName, List<String> selectFieldNames, List<DwFilterItem> filters, Boolean preset) {
        ApiResponse<DWTableInfo> response = (ApiResponse<DWTableInfo>) DispatchServiceHelper.invokeBOSService(APP_ID_DW, SERVICE_NAME_DW,
                "getDwTableInfo", dataspaceName, tableName, selectFieldNames, filters, preset);
        return response;
    }

    public ApiResponse<List<DWCatalogNode>> invokeLoadCatalogTree() {
        ApiResponse<List<DWCatalogNode>> response = (ApiResponse<List<DWCatalogNode>>) DispatchServiceHelper.invokeBOSService(APP_ID_DW, SERVICE_NAME_DW,
                "loadCatalogTree");
        return response;
    }

    public ApiResponse<DWCatalogTablesResponse> invokeLoadCatalogResources(String catalogId) {
        ApiResponse<DWCatalogTablesResponse> response = (ApiResponse<DWCatalogTablesResponse>) DispatchServiceHelper.invokeBOSService(APP_ID_DW, SERVICE_NAME_DW,
                "loadCatalogResources", catalogId);
        return response;
    }

    /**
     * Calls the V2 remote method, which is cast to DWCatalogTablesV2Response instead of
     * DWCatalogTablesResponse for the same catalogId.
     */
    public ApiResponse<DWCatalogTablesV2Response> invokeLoadCatalogResourcesV2(String catalogId) {
        ApiResponse<DWCatalogTablesV2Response> response = (ApiResponse<DWCatalogTablesV2Response>) DispatchServiceHelper.invokeBOSService(APP_ID_DW, SERVICE_NAME_DW,
                "loadCatalogResourcesV2", catalogId);
        return response;
    }

    /**
     * A success response may carry null data; initDataCloudAppAuth treats that null as no stored
     * record and starts setup from scratch.
     */
    public DW3rdAppInfo loadDw3rdAppInfo(String appId) throws Exception {
        ApiResponse<DW3rdAppInfo> response = (ApiResponse<DW3rdAppInfo>) DispatchServiceHelper.invokeBOSService(APP_ID_DW, SERVICE_NAME_DW,
                "loadDw3rdAppInfo", appId);
        if (isResponseSuccess(response)) {
            return response.getData();
        } else {
            throw new Exception("Failed to load DW3rdAppInfo");
        }
    }

    public void saveDW3rdAppInfo(DW3rdAppInfo dw3rdAppInfo) throws Exception {
        ApiResponse<Void> response = (ApiResponse<Void>) DispatchServiceHelper.invokeBOSService(APP_ID_DW, SERVICE_NAME_DW,
                "saveDW3rdAppInfo", dw3rdAppInfo);
        if (!isResponseSuccess(response)) {
            throw new Exception("Failed to save DW3rdAppInfo");
        }
    }

    /**
     * Sends the appId and identity to the remote method named for recording a successful identity;
     * callers on the non-XK path pass null.
     */
    public void updateDW3rdAppInfoIdentitySuccess(String appId, String xAcgwIdentity) throws Exception {
        ApiResponse<Void> response = (ApiResponse<Void>) DispatchServiceHelper.invokeBOSService(APP_ID_DW, SERVICE_NAME_DW,
                "updateDW3rdAppInfoIdentitySuccess", appId, xAcgwIdentity);
        if (!isResponseSuccess(response)) {
            throw new Exception("Failed to update DW3rdAppInfo");
        }
    }

    /**
     * Assumes a non-null response; any code other than SUCCESS counts as failure.
     */
    public boolean isResponseSuccess(ApiResponse<?> response) {
        return response.getCode() == ApiResponse.ApiCode.SUCCESS.getCode();
    }

    /**
     * Lines are appended without separators, so a two-line body "a" and "b" comes back as "ab";
     * try-with-resources closes the reader even when reading throws.
     */
    public String readRequestBody(HttpServletRequest request) throws IOException {
        StringBuilder stringBuilder = new StringBuilder();
        try (BufferedReader reader = request.getReader()) {
            String line;
            while ((line = reader.readLine()) != null) {
                stringBuilder.append(line);
            }
        }
        return stringBuilder.toString();
    }

    /**
     * A null parameter, or a null or empty dataspaceName or tableName, is rejected with
     * IllegalArgumentException; an empty string gets the same "can not be null" message as null,
     * and whitespace-only names pass.
     */
    public void checkParams(QueryDwBaseParam queryParam) {
        if (null == queryParam) {
            throw new IllegalArgumentException("param can not be null.");
        }
        if (null == queryParam.getDataspaceName() || queryParam.getDataspaceName().isEmpty()) {
            throw new IllegalArgumentException("dataspaceName can not be null.");
        }
        if (null == queryParam.getTableName() || queryParam.getTableName().isEmpty()) {
            throw new IllegalArgumentException("tableName can not be null.");
        }
    }

    /**
     * Sends the query mode's enum name under the key "queryMode" to the DB query supporter
     * service. An exception from the dispatch becomes a fail result with the ERROR code and the
     * exception message. A non-success response becomes a fail result with the remote code as a
     * string and its message.
     */
    protected CustomApiResult<DwDBQueryAuthResult> doAuthDwDBQueryAccessToken(QueryMode queryMode) {
        ApiResponse<DwDBQueryAuthResult> response = null;
        try {
            Map<String, String> params = new HashMap<>();
            params.put("queryMode", queryMode.name());
            response = (ApiResponse<DwDBQueryAuthResult>) DispatchServiceHelper.invokeBOSService(APP_ID_DW, SERVICE_NAME_DW_DB_QUERY_SUPPORTER, "authDwDBQuery", params);
        } catch (Exception e) {
            LogUtil.error("auth dw sql query access failed:", e);
            return CustomApiResult.fail(String.valueOf(ApiResponse.ApiCode.ERROR.getCode()), e.getMessage());
        }

        if (isResponseSuccess(response)) {
            return CustomApiResult.success(response.getData());
        } else {
            return CustomApiResult.fail(String.valueOf(response.getCode()), response.getMessage());
        }
    }

    /**
     * 获取数据云应用认证信息
     *
     * @return 数据云应用认证信息
     */
    public DataCloudAppAuth initDataCloudAppAuth() throws Exception {
        // The flag is read before the lock is taken, so the product check itself is not
        // serialised; each branch below uses it to choose between external XK activation and a
        // locally created third app.
        boolean isCosmicK3CloudProduct = XKUtil.isCosmicK3CloudProduct();

        // The lock is held for the whole load-compare-create sequence, so two callers cannot both
        // see no record and each generate a secret; finally releases it even when a step throws.
        INSTANCE_LOCK.lock();
        try {
            //查询已保存的三方应用信息
            DW3rdAppInfo dw3rdAppInfo = this.loadDw3rdAppInfo(DATA_CLOUD_PRESET_APP_NUMBER);

            //查询信息为空，初始化数据
            if (null == dw3rdAppInfo) {
                //生成appSecret密钥
                String syspwd = EncryptUtil.generatePwCode();
                //保存appId和syspwd
                create3rdAppInfo(syspwd);

                // The secret is saved through create3rdAppInfo before the third app is touched, so
                // if a later step throws, the next call finds a stored record and reuses this
                // secret instead of generating another. The identity stays null on the non-XK
                // path, so the returned result then carries none.
                String x_acgw_identity = null;

                // 从thirdAppService中查询对应应用 是否存在
                ThirdAppService thirdAppService = new ThirdAppServiceImpl();
                // The lookup is by number only; if several apps match, the code below always uses
                // the first.
                ThirdAppDto newThirdApp = new ThirdAppDto();
                newThirdApp.setNumber(DATA_CLOUD_PRESET_APP_NUMBER);
                List<ThirdAppDto> findApps = thirdAppService.findThirdApp(newThirdApp);

                // This is the first-run case with no third app. The XK path activates an external
                // app to obtain an identity, while the other path creates a local third app with
                // the new secret; either way the identity, or null, is then recorded.
                if (CollectionUtils.isEmpty(findApps)) {
                    if (isCosmicK3CloudProduct) {
                        x_acgw_identity = createNewThirdAppForXK(syspwd);

                        LogUtil.info("dw3rdAppInfo not exist, create new third app, appId"
                                + DATA_CLOUD_PRESET_APP_NUMBER + ", x-acgw-identity: " + x_acgw_identity);
                        updateDW3rdAppInfoIdentitySuccess(DATA_CLOUD_PRESET_APP_NUMBER, x_acgw_identity);
                    } else {
                        createNewThirdAppForCosmic(syspwd);
                        updateDW3rdAppInfoIdentitySuccess(DATA_CLOUD_PRESET_APP_NUMBER, null);
                    }

                } else {
                    // An app already exists without a stored record, so its access token is
                    // overwritten with the freshly generated secret to keep the two in step.
                    ThirdAppDto findThirdApp = findApps.get(0);
                    if (isCosmicK3CloudProduct) {
                        // 取已有的x-acgw-identity，并更新三方应用密钥
                        x_acgw_identity = XKUtil.findExternalIdentity(DATA_CLOUD_PRESET_APP_NUMBER);
                        LogUtil.info("dw3rdAppInfo exist, third app exist, update  syspwd, appId:" + DATA_CLOUD_PRESET_APP_NUMBER + ", x-acgw-identity: " + x_acgw_identity);
                        updateThirdAppSecret(syspwd, findThirdApp);
                        updateDW3rdAppInfoIdentitySuccess(DATA_CLOUD_PRESET_APP_NUMBER, x_acgw_identity);
                    } else {
                        updateThirdAppSecret(syspwd, findThirdApp);
                        updateDW3rdAppInfoIdentitySuccess(DATA_CLOUD_PRESET_APP_NUMBER, null);
                    }
                }
                // Returns the newly generated secret, not a value re-read from storage.
                return new DataCloudAppAuth(DATA_CLOUD_PRESET_APP_NUMBER, syspwd, x_acgw_identity);
            } else {
                LogUtil.info("dw3rdAppInfo exist, success: " + dw3rdAppInfo.isSuccess()
                        + ", x-acgw-identity: " + dw3rdAppInfo.getxAcgwIdentity());

                // Once a record exists, its secret is reused by every branch below; no new secret
                // is generated.
                String findDwSyspwd = dw3rdAppInfo.getAppSecret();
                String findDwx_acgw_identity = dw3rdAppInfo.getxAcgwIdentity();

                // 从thirdAppService中查询对应应用
                ThirdAppService thirdAppService = new ThirdAppServiceImpl();
                ThirdAppDto newThirdApp = new ThirdAppDto();
                newThirdApp.setNumber(DATA_CLOUD_PRESET_APP_NUMBER);
                List<ThirdAppDto> findApps = thirdAppService.findThirdApp(newThirdApp);

                // The record's success flag decides between trusting the stored state and redoing
                // setup.
                boolean dw3rdAppInfoSuccess = dw3rdAppInfo.isSuccess();
                if (dw3rdAppInfoSuccess) {
                    // The record says success but the app is gone, so the app is recreated with
                    // the stored secret; on the XK path a fresh identity replaces the stored one.
                    if (CollectionUtils.isEmpty(findApps)) {
                        LogUtil.info("dw3rdAppInfo exist and flag success, third app not found, thing condition is not correct.");
                        if (isCosmicK3CloudProduct) {
                            findDwx_acgw_identity = createNewThirdAppForXK(findDwSyspwd);
                            LogUtil.info("dw3rdAppInfo exist and flag success, create new third app, appId"
                                    + DATA_CLOUD_PRESET_APP_NUMBER + ", x-acgw-identity: " + findDwx_acgw_identity);
                            updateDW3rdAppInfoIdentitySuccess(DATA_CLOUD_PRESET_APP_NUMBER, findDwx_acgw_identity);
                        } else {
                            createNewThirdAppForCosmic(findDwSyspwd);
                            LogUtil.info("dw3rdAppInfo exist and flag success, create new third app, appId" + DATA_CLOUD_PRESET_APP_NUMBER);
                            updateDW3rdAppInfoIdentitySuccess(DATA_CLOUD_PRESET_APP_NUMBER, null);
                        }

                    } else {
                        // Both the record and the app exist. Only the XK path does more work: it
                        // compares the identity XKUtil currently reports with the stored one.
                        if (isCosmicK3CloudProduct) {
                            String findOldx_acgw_identity = XKUtil.findExternalIdentity(DATA_CLOUD_PRESET_APP_NUMBER);

                            // A match means nothing changed, so the stored secret and identity are
                            // returned with no writes. For example, stored "id1" and current "id1"
                            // returns at once, while stored "id1" and current "id2" pushes the
                            // stored secret to the app and records "id2".
                            if (findOldx_acgw_identity.equals(findDwx_acgw_identity)) {
                                LogUtil.info("dw3rdAppInfo exist and flag success, third app exist, x_acgw_identity equals, appId:"
                                        + DATA_CLOUD_PRESET_APP_NUMBER + ", x-acgw-identity: " + findDwx_acgw_identity);
                                return new DataCloudAppAuth(DATA_CLOUD_PRESET_APP_NUMBER, findDwSyspwd, findDwx_acgw_identity);
                            } else {
                                LogUtil.info("dw3rdAppInfo exist and flag success, third app exist,  use old syspwd update app, appId:"
                                        + DATA_CLOUD_PRESET_APP_NUMBER + ", x-acgw-identity: " + findDwx_acgw_identity);
                                ThirdAppDto findThirdApp = findApps.get(0);
                                updateThirdAppSecret(findDwSyspwd, findThirdApp);
                                updateDW3rdAppInfoIdentitySuccess(DATA_CLOUD_PRESET_APP_NUMBER, findOldx_acgw_identity);
                                return new DataCloudAppAuth(DATA_CLOUD_PRESET_APP_NUMBER, findDwSyspwd, findOldx_acgw_identity);
                            }
                        }

                        // On the non-XK path with an existing app, the stored values are returned
                        // without updating the app or the record.
                        return new DataCloudAppAuth(DATA_CLOUD_PRESET_APP_NUMBER, findDwSyspwd, findDwx_acgw_identity);
                    }
                } else {
                    //信息未标记成功：重新创建或更新三方应用

                    if (CollectionUtils.isEmpty(findApps)) {
                        // The record exists but is not flagged successful and no app is found, so
                        // the app is created with the stored secret, as on first run.
                        if (isCosmicK3CloudProduct) {
                            findDwx_acgw_identity = createNewThirdAppForXK(findDwSyspwd);
                            LogUtil.info("dw3rdAppInfo exist, success error, third app not exist, appId:"
                                    + DATA_CLOUD_PRESET_APP_NUMBER + ", x-acgw-identity: " + findDwx_acgw_identity);
                            this.updateDW3rdAppInfoIdentitySuccess(DATA_CLOUD_PRESET_APP_NUMBER, findDwx_acgw_identity);
                        } else {
                            createNewThirdAppForCosmic(findDwSyspwd);
                            LogUtil.info("dw3rdAppInfo exist, success error, third app not exist, appId:" + DATA_CLOUD_PRESET_APP_NUMBER);
                            this.updateDW3rdAppInfoIdentitySuccess(DATA_CLOUD_PRESET_APP_NUMBER, null);
                        }

                    } else {
                        // The app exists but the record is not flagged successful, so the stored
                        // secret is pushed onto the app; the XK path also fetches the current
                        // external identity to record and return.
                        ThirdAppDto findThirdApp = findApps.get(0);
                        if (isCosmicK3CloudProduct) {
                            // 需要更新 syspwd
                            findDwx_acgw_identity = XKUtil.findExternalIdentity(DATA_CLOUD_PRESET_APP_NUMBER);
                            LogUtil.info("dw3rdAppInfo exist, success error, third app exist, appId:"
                                    + DATA_CLOUD_PRESET_APP_NUMBER + ", x-acgw-identity: " + findDwx_acgw_identity);
                            updateThirdAppSecret(findDwSyspwd, findThirdApp);
                            this.updateDW3rdAppInfoIdentitySuccess(DATA_CLOUD_PRESET_APP_NUMBER, findDwx_acgw_identity);
                        } else {
                            //已经存在
                            LogUtil.info("dw3rdAppInfo exist, success error, third app exist, appId:" + DATA_CLOUD_PRESET_APP_NUMBER);
                            updateThirdAppSecret(findDwSyspwd, findThirdApp);
                            this.updateDW3rdAppInfoIdentitySuccess(DATA_CLOUD_PRESET_APP_NUMBER, null);
                        }

                    }
                }
                // Reached from the not-found and not-successful branches; findDwx_acgw_identity
                // holds either the stored value or the one replaced above.
                return new DataCloudAppAuth(DATA_CLOUD_PRESET_APP_NUMBER, findDwSyspwd, findDwx_acgw_identity);
            }
        } finally {
            INSTANCE_LOCK.unlock();
        }
    }

    /**
     * Only appId and secret are set here; no identity is stored until
     * updateDW3rdAppInfoIdentitySuccess runs.
     */
    private void create3rdAppInfo(String appSecret) throws Exception {
        DW3rdAppInfo dw3rdAppInfo = new DW3rdAppInfo();
        dw3rdAppInfo.setAppId(DATA_CLOUD_PRESET_APP_NUMBER);
        dw3rdAppInfo.setAppSecret(appSecret);
        this.saveDW3rdAppInfo(dw3rdAppInfo);
    }

    private void deleteThirdApp(ThirdAppDto findThirdApp) throws Exception {
        ThirdAppService thirdAppService = new ThirdAppServiceImpl();
        findThirdApp.setEnable(false);
        findThirdApp.setModifier(RequestContext.get().getCurrUserId());

        boolean updateResult = thirdAppService.updateThirdAppEnable(findThirdApp);
        if (!updateResult) {
            throw new Exception("Failed to update third app disable status.");
        }

        boolean deleteResult = thirdAppService.deleteThirdApp(findThirdApp);
        if (!deleteResult) {
            throw new Exception("Failed to delete third app.");
        }
    }

    /**
     * Mutates the DTO passed in, setting its access token to the secret and its modify time to
     * now, then throws if the service reports false.
     */
    private void updateThirdAppSecret(String syspwd, ThirdAppDto findThirdApp) throws Exception {
        ThirdAppService thirdAppService = new ThirdAppServiceImpl();
        findThirdApp.setAccessToken(syspwd);
        findThirdApp.setModifytime(new Timestamp(System.currentTimeMillis()));

        boolean result = thirdAppService.updateThirdApp(findThirdApp);
        if (!result) {
            throw new Exception("Failed to update third app.");
        }
    }

    /**
     * The gateway key comes from the system property, falling back to the default constant; a null
     * or empty identity from activation is treated as failure and thrown.
     */
    private String createNewThirdAppForXK(String appSecret) throws Exception {
        String appGwPrimaryKey = System.getProperty(DATA_CLOUD_PRESET_APP_GW_PRIMARY_KEY, DATA_CLOUD_PRESET_APP_GW_PRIMARY_KEY_VALUE);
        String externalIdentity = XKUtil.activateExternalApp(DATA_CLOUD_PRESET_APP_NUMBER,
                appSecret, appGwPrimaryKey, DATA_CLOUD_PRESET_APP_NAME, DATA_CLOUD_PRESET_APP_DESC);

        if (StringUtils.isEmpty(externalIdentity)) {
            throw new Exception("Failed to activate external app.");
        }
        return externalIdentity;
    }

    /**
     * Builds a new enabled app under the preset number, with the secret as its access token, the
     * current user as creator and one timestamp for both create and modify time; a false result
     * from createThirdApp is thrown as an Exception.
     */
    private void createNewThirdAppForCosmic(String appSecret) throws Exception {
        ThirdAppDto newThirdApp = new ThirdAppDto();
        newThirdApp.setNumber(DATA_CLOUD_PRESET_APP_NUMBER);
        newThirdApp.setName(ResManager.loadKDString("数据云", "qing_dw", "bos-qing-dw-plugin"));
        Timestamp timestamp = new Timestamp(System.currentTimeMillis());
        newThirdApp.setCreateTime(timestamp);
        newThirdApp.setModifytime(timestamp);
        newThirdApp.setStatus("A");
        newThirdApp.setEnable(true);
        newThirdApp.setCreator(RequestContext.get().getCurrUserId());
        newThirdApp.setAccessToken(appSecret);
        newThirdApp.setAllowip(true);


        ThirdAppService thirdAppService = new ThirdAppServiceImpl();
        boolean result = thirdAppService.createThirdApp(newThirdApp);
        if (!result) {
            throw new Exception("Failed to create third app.");
        }
    }
}
