/*
 * Request body carrying the text to search unstructured chunks with; the single field is required,
 * so bean validation rejects a body without it.
 */
package kd.bos.qing.dw.plugin.model.request;

import java.io.Serializable;

import javax.validation.constraints.NotNull;

import kd.bos.openapi.common.custom.annotation.ApiModel;
import kd.bos.openapi.common.custom.annotation.ApiParam;

@ApiModel
public class SearchUnstructuredChunkParam implements Serializable {

    @ApiParam(value = "搜索文本", required = true)
    @NotNull
    private String searchText;

    public String getSearchText() {
        return searchText;
    }

    public void setSearchText(String searchText) {
        this.searchText = searchText;
    }
}
