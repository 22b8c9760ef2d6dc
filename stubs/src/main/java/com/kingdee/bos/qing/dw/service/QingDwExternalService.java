/*
 * Stand-in for the host's DW service (app qing_dw), called through DispatchServiceHelper. The
 * third-party app record is kept in memory.
 */
package com.kingdee.bos.qing.dw.service;

import com.kingdee.bos.qing.openapi.dw.ApiResponse;
import com.kingdee.bos.qing.openapi.dw.response.DW3rdAppInfo;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class QingDwExternalService {

    private static final Map<String, DW3rdAppInfo> APP_INFOS = new ConcurrentHashMap<>();

    public static void clearAppInfos() {
        APP_INFOS.clear();
    }

    public ApiResponse<DW3rdAppInfo> loadDw3rdAppInfo(String appId) {
        DW3rdAppInfo stored = APP_INFOS.get(appId);
        return ApiResponse.success(stored == null ? null : copy(stored));
    }

    public ApiResponse<Void> saveDW3rdAppInfo(DW3rdAppInfo appInfo) {
        APP_INFOS.put(appInfo.getAppId(), copy(appInfo));
        return ApiResponse.success(null);
    }

    public ApiResponse<Void> updateDW3rdAppInfoIdentitySuccess(String appId, String xAcgwIdentity) {
        DW3rdAppInfo stored = APP_INFOS.get(appId);
        if (stored == null) {
            return ApiResponse.fail(ApiResponse.ApiCode.FAIL, "no app info " + appId);
        }
        stored.setxAcgwIdentity(xAcgwIdentity);
        stored.setSuccess(true);
        return ApiResponse.success(null);
    }

    private static DW3rdAppInfo copy(DW3rdAppInfo source) {
        DW3rdAppInfo copy = new DW3rdAppInfo();
        copy.setAppId(source.getAppId());
        copy.setAppSecret(source.getAppSecret());
        copy.setxAcgwIdentity(source.getxAcgwIdentity());
        copy.setSuccess(source.isSuccess());
        return copy;
    }
}
