/*
 * Base for bill web API plugins that need DW data: it supplies a fixed parameter-error result and
 * forwards table listing and table metadata lookups to QingDwExternalService through
 * DispatchServiceHelper. Callers check the returned code with isResponseSuccess.
 */
package kd.bos.qing.dw.plugin;

import com.kingdee.bos.qing.openapi.dw.ApiResponse;
import com.kingdee.bos.qing.openapi.dw.response.AbstractNode;
import com.kingdee.bos.qing.openapi.dw.response.DWTableMeta;

import kd.bos.bill.IBillWebApiPlugin;
import kd.bos.entity.api.ApiResult;
import kd.bos.servicehelper.DispatchServiceHelper;

public class AbstractDwWebApiPlugin implements IBillWebApiPlugin {

    private static final String APP_ID_DW = "qing_dw";
    private static final String SERVICE_NAME_DW = "QingDwExternalService";

    public ApiResult paramsErrorResult() {
        return ApiResult.fail("request param cannot be empty.");
    }

    public ApiResponse<AbstractNode> getDwTables() {
        ApiResponse<AbstractNode> response = (ApiResponse<AbstractNode>) DispatchServiceHelper.invokeBOSService(APP_ID_DW, SERVICE_NAME_DW,
                "getDwTables");
        return response;
    }

    /**
     * dataTaskId is sent in the first argument slot of the remote getTableMeta call.
     */
    public ApiResponse<DWTableMeta> getTableMeta(String dataTaskId, String tableName) {
        ApiResponse<DWTableMeta> response = (ApiResponse<DWTableMeta>) DispatchServiceHelper.invokeBOSService(APP_ID_DW, SERVICE_NAME_DW,
                "getTableMeta", dataTaskId, tableName);
        return response;
    }

    public boolean isResponseSuccess(ApiResponse<?> response) {
        return response.getCode() == ApiResponse.ApiCode.SUCCESS.getCode();
    }
}
