/*
 * Stand-in for the host's DW query support service (app qing_dw): grants a generated token for
 * the query mode asked for.
 */
package com.kingdee.bos.qing.dw.service;

import com.kingdee.bos.qing.dw.model.DwDBQueryAuthResult;
import com.kingdee.bos.qing.dw.model.QueryMode;
import com.kingdee.bos.qing.openapi.dw.ApiResponse;

import java.util.Map;
import java.util.UUID;

public class QingDwDBQuerySupportService {

    public ApiResponse<DwDBQueryAuthResult> authDwDBQuery(Map<String, String> params) {
        String queryMode = params.get("queryMode");
        try {
            QueryMode.valueOf(queryMode);
        } catch (RuntimeException e) {
            return ApiResponse.fail(ApiResponse.ApiCode.FAIL, "unknown query mode: " + queryMode);
        }
        DwDBQueryAuthResult result = new DwDBQueryAuthResult();
        result.setQueryMode(queryMode);
        result.setAccessToken(UUID.randomUUID().toString().replace("-", ""));
        return ApiResponse.success(result);
    }
}
