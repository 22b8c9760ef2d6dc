/*
 * Stand-in for the host's DW data set: the fields, or one row of data.
 */
package com.kingdee.bos.qing.openapi.dw.response;

import java.util.List;

public class DWDataSet {

    private List<DWField> fields;
    private List<Object> data;

    public List<DWField> getFields() {
        return fields;
    }

    public void setFields(List<DWField> fields) {
        this.fields = fields;
    }

    public List<Object> getData() {
        return data;
    }

    public void setData(List<Object> data) {
        this.data = data;
    }
}
