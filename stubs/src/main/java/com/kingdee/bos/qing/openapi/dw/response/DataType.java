/*
 * Stand-in for the host's DW field data types.
 */
package com.kingdee.bos.qing.openapi.dw.response;

public enum DataType {
    STRING, NUMBER, INT, DATE, DATETIME, BOOLEAN
}
