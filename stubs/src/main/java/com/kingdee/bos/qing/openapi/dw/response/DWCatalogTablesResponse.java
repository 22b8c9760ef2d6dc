/*
 * Stand-in for the host's DW catalog resources: the catalog id and its table names.
 */
package com.kingdee.bos.qing.openapi.dw.response;

import java.util.List;

public class DWCatalogTablesResponse {

    private String catalogId;
    private List<String> tables;

    public String getCatalogId() {
        return catalogId;
    }

    public void setCatalogId(String catalogId) {
        this.catalogId = catalogId;
    }

    public List<String> getTables() {
        return tables;
    }

    public void setTables(List<String> tables) {
        this.tables = tables;
    }
}
