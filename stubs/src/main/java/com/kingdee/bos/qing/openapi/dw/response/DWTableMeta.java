/*
 * Stand-in for the host's DW table metadata: the table and its columns.
 */
package com.kingdee.bos.qing.openapi.dw.response;

import java.util.List;

public class DWTableMeta {

    private String dataspaceName;
    private String tableName;
    private List<DWField> fields;

    public String getDataspaceName() {
        return dataspaceName;
    }

    public void setDataspaceName(String dataspaceName) {
        this.dataspaceName = dataspaceName;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public List<DWField> getFields() {
        return fields;
    }

    public void setFields(List<DWField> fields) {
        this.fields = fields;
    }
}
