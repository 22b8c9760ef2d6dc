/*
 * Stand-in for the host's DW filter: a field, a compare type and a value in text form.
 */
package com.kingdee.bos.qing.openapi.dw.request;

public class DwFilterItem {

    private String fieldName;
    private CompareType compareType;
    private String value;

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public CompareType getCompareType() {
        return compareType;
    }

    public void setCompareType(CompareType compareType) {
        this.compareType = compareType;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public enum CompareType {
        EQUALS("="), NOT_EQUALS("<>"), GREATER(">"), GREATER_EQUALS(">="), LESS("<"), LESS_EQUALS("<="),
        LIKE("LIKE"), NULL("IS NULL"), NOT_NULL("IS NOT NULL");

        private final String operator;

        CompareType(String operator) {
            this.operator = operator;
        }

        public String getOperator() {
            return operator;
        }
    }
}
