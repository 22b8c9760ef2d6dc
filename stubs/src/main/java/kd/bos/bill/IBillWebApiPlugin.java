/*
 * Stand-in for the host's web API plug-in interface: the host calls doCustomService with the
 * request parameters.
 */
package kd.bos.bill;

import java.util.Map;

import kd.bos.entity.api.ApiResult;

public interface IBillWebApiPlugin {

    default ApiResult doCustomService(Map<String, Object> params) {
        return ApiResult.fail("custom service not implemented.");
    }
}
