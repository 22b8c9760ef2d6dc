/*
 * Stand-in for the host's DW field: a column name and its data type.
 */
package com.kingdee.bos.qing.openapi.dw.response;

public class DWField {

    private String name;
    private DataType type;

    public DWField() {
    }

    public DWField(String name, DataType type) {
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public DataType getType() {
        return type;
    }

    public void setType(DataType type) {
        this.type = type;
    }
}
