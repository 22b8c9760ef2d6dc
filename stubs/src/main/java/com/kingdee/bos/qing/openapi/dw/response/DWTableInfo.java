/*
 * Stand-in for the host's DW table info: the fields in select order, the SQL selecting them, its
 * bound values and the database settings.
 */
package com.kingdee.bos.qing.openapi.dw.response;

import java.util.List;

public class DWTableInfo {

    private List<DWField> fields;
    private String selectDwDataSql;
    private List<Object> sqlParams;
    private DWDBSourceSetting dbSourceSetting;

    public List<DWField> getFields() {
        return fields;
    }

    public void setFields(List<DWField> fields) {
        this.fields = fields;
    }

    public String getSelectDwDataSql() {
        return selectDwDataSql;
    }

    public void setSelectDwDataSql(String selectDwDataSql) {
        this.selectDwDataSql = selectDwDataSql;
    }

    public List<Object> getSqlParams() {
        return sqlParams;
    }

    public void setSqlParams(List<Object> sqlParams) {
        this.sqlParams = sqlParams;
    }

    public DWDBSourceSetting getDbSourceSetting() {
        return dbSourceSetting;
    }

    public void setDbSourceSetting(DWDBSourceSetting dbSourceSetting) {
        this.dbSourceSetting = dbSourceSetting;
    }
}
