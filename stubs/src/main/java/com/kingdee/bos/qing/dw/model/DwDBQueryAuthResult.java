/*
 * Stand-in for the host's DW query authorisation: the query mode and the token granted for it.
 */
package com.kingdee.bos.qing.dw.model;

public class DwDBQueryAuthResult {

    private String queryMode;
    private String accessToken;

    public String getQueryMode() {
        return queryMode;
    }

    public void setQueryMode(String queryMode) {
        this.queryMode = queryMode;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }
}
