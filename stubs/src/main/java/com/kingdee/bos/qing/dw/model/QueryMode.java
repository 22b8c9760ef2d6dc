/*
 * Stand-in for the host's DW query modes.
 */
package com.kingdee.bos.qing.dw.model;

public enum QueryMode {
    SQL, STREAM
}
