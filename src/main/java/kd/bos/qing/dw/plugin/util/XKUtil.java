/*
 * Finds or registers the third_app record for an agent app, matching third_app by number equal to
 * the app id. Registration fills a ThirdAppSyncDto and delegates to XKOpenSyncApp.syncApp,
 * returning the identity it reports. getExternalAppIdentity combines the two paths: an existing
 * record's stored identity is returned, otherwise the app is created. Small helpers read the
 * license mode and make random nonces.
 */
package kd.bos.qing.dw.plugin.util;

import java.util.Arrays;
import java.util.Map;
import java.util.UUID;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.qing.dw.plugin.model.xk.KdXkSyncAppException;
import kd.bos.qing.dw.plugin.model.xk.ThirdAppSyncDto;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.license.LicenseServiceHelper;
import kd.bos.util.CollectionUtils;

public class XKUtil {
    private static final String APP_NAME = "小K智能体";
    private static final String APP_EXTERNAL_CODE = "K_AGENT";
    private static final String PRESET_APPLICATION_ID = "YOUR_PRESET_APPLICATION_ID";
    private static final String APP_DESCRIPTION = "小K智能体，数据云取数。";
    private String getExternalAppIdentity(String appId, String clientSecret, String gwPrimaryKey, String appName, String appDesc) throws KdXkSyncAppException {
        if (findExternalApp(appId)){
            return findExternalIdentity(appId);
        }else{
            return activateExternalApp(appId, clientSecret, gwPrimaryKey, appName, appDesc);
        }
    }

    /**
     * appId becomes the external code, that is the third_app number, and gwPrimaryKey becomes the
     * preset application id; returns "" when no identity comes back.
     */
    public static String activateExternalApp(String appId, String appSecret, String gwPrimaryKey, String appName, String appDesc) throws KdXkSyncAppException {
        ThirdAppSyncDto dto = new ThirdAppSyncDto();
        dto.setAppName(appName);
        dto.setAppExternalCode(appId);
        dto.setDiscription(appDesc);
        dto.setAppSecret(appSecret);
        dto.setPresetApplicationId(gwPrimaryKey);
        Map<String, String> map = XKOpenSyncApp.syncApp(dto);
        return map != null ? map.getOrDefault("identity", "") : "";

    }

    /**
     * True when at least one third_app carries this number; the loaded array is wrapped in a list
     * to test emptiness.
     */
    private boolean findExternalApp(String appId) {
        QFilter qFilter = new QFilter("number", "=", appId);
        DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load("third_app","name,number", new QFilter[]{qFilter});
        if (CollectionUtils.isNotEmpty(Arrays.asList(dynamicObjects))){
            return true;
        }
        return false;
    }

    /**
     * Returns the identity of the first matching record, or "" when none exists; with duplicate
     * numbers the first loaded row wins.
     */
    public static String findExternalIdentity(String appId) {
        QFilter qFilter = new QFilter("number", "=", appId);
        DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load("third_app","id,number,identity", new QFilter[]{qFilter});
        if (CollectionUtils.isNotEmpty(Arrays.asList(dynamicObjects))){
            DynamicObject dynamicObject = dynamicObjects[0];
            return dynamicObject.getString("identity");
        }
        return "";
    }

    public static boolean isCosmicK3CloudProduct() {
        return LicenseServiceHelper.getModeType() == 4;
    }

    /**
     * A random UUID with hyphens removed, giving 32 hexadecimal characters.
     */
    public static String generateNonce() {
        return UUID.randomUUID().toString().replace("-", "");
    }



}
