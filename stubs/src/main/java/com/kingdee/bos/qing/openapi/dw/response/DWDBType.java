/*
 * Stand-in for the host's DW database types.
 */
package com.kingdee.bos.qing.openapi.dw.response;

public enum DWDBType {
    POSTGRESQL, GREENPLUM, DM, STARROCKS
}
