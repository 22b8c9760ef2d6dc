/*
 * Request body for streaming a table's rows: the inherited data space, table and preset fields,
 * the columns to select in order, and the filters the rows must meet. Both lists are optional; an
 * absent selectFields list selects every column.
 */
package kd.bos.qing.dw.plugin.model.request;

import com.kingdee.bos.qing.openapi.dw.request.DwFilterItem;

import java.util.List;

import kd.bos.openapi.common.custom.annotation.ApiModel;
import kd.bos.openapi.common.custom.annotation.ApiParam;

@ApiModel
public class QueryDwDataParam extends QueryDwBaseParam {

    @ApiParam("查询字段")
    private List<String> selectFields;

    @ApiParam("过滤条件")
    private List<DwFilterItem> filters;

    public List<String> getSelectFields() {
        return selectFields;
    }

    public void setSelectFields(List<String> selectFields) {
        this.selectFields = selectFields;
    }

    public List<DwFilterItem> getFilters() {
        return filters;
    }

    public void setFilters(List<DwFilterItem> filters) {
        this.filters = filters;
    }
}
