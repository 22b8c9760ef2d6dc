/*
 * Answers a web API call with the data-warehouse table tree from getDwTables and ignores the
 * request parameters. A thrown exception yields a failure with its message. An unsuccessful
 * response forwards its message and code, and a successful one is wrapped whole.
 */
package kd.bos.qing.dw.plugin;

import com.kingdee.bos.qing.openapi.dw.ApiResponse;
import com.kingdee.bos.qing.openapi.dw.response.AbstractNode;
import com.kingdee.bos.qing.util.LogUtil;

import java.util.Map;

import kd.bos.entity.api.ApiResult;

public class QingDwTablesPlugin extends AbstractDwWebApiPlugin {

	@Override
	public ApiResult doCustomService(Map<String, Object> params) {

		ApiResponse<AbstractNode> response = null;

		try {
			response = getDwTables();
		} catch (Exception e) {
			LogUtil.error("query dw tables error:", e);
			return ApiResult.fail(e.getMessage());
		}

		if (!isResponseSuccess(response)) {
			return ApiResult.fail(response.getMessage(), String.valueOf(response.getCode()));
		}

		return ApiResult.success(response);
	}
}
