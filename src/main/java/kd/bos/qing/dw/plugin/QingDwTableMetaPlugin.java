/*
 * Answers a web API call by fetching the metadata of one table in a data task through
 * getTableMeta. It returns either that response or a failure result.
 */
package kd.bos.qing.dw.plugin;

import com.kingdee.bos.qing.openapi.dw.ApiResponse;
import com.kingdee.bos.qing.openapi.dw.response.DWTableMeta;
import com.kingdee.bos.qing.util.LogUtil;

import java.util.Map;

import kd.bos.entity.api.ApiResult;

public class QingDwTableMetaPlugin extends AbstractDwWebApiPlugin {
    @Override
    public ApiResult doCustomService(Map<String, Object> params) {

        Object dataTaskIdObject = params.get("dataTaskId");
        Object tableNameObject = params.get("tableName");

        // Only a missing or null value is rejected here, so an empty string still reaches
        // getTableMeta.
        if (null == dataTaskIdObject || null == tableNameObject) {
            return paramsErrorResult();
        }

        // String.valueOf turns a non-string value, such as a number, into its text form before the
        // lookup.
        String dataTaskId = String.valueOf(dataTaskIdObject);
        String tableName = String.valueOf(tableNameObject);

        ApiResponse<DWTableMeta> response = null;

        try {
            response = getTableMeta(dataTaskId, tableName);
        } catch (Exception e) {
            LogUtil.error("query dw table meta error:", e);
            return ApiResult.fail(e.getMessage());
        }

        if (!isResponseSuccess(response)) {
            return ApiResult.fail(response.getMessage(), String.valueOf(response.getCode()));
        }

        // The whole ApiResponse, including its code and message, becomes the success payload, not
        // just its data.
        return ApiResult.success(response);
    }
}
