/*
 * Stand-in for the host's DW catalog resources, second version: the catalog id and its tables with
 * their metadata.
 */
package com.kingdee.bos.qing.openapi.dw.response;

import java.util.List;

public class DWCatalogTablesV2Response {

    private String catalogId;
    private List<DWTableMeta> tables;

    public String getCatalogId() {
        return catalogId;
    }

    public void setCatalogId(String catalogId) {
        this.catalogId = catalogId;
    }

    public List<DWTableMeta> getTables() {
        return tables;
    }

    public void setTables(List<DWTableMeta> tables) {
        this.tables = tables;
    }
}
