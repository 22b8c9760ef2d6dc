/*
 * Request for deleting APIs: a list of string-to-string maps under listApiid plus an operator
 * string. Both fields are public and also reachable through the accessors.
 */
package kd.bos.qing.dw.plugin.model.xk;

import java.util.List;
import java.util.Map;

public class DeleteApiDto {

    public List<Map<String, String>> listApiid;
    public String operator;

    public List<Map<String, String>> getListApiid() {
        return listApiid;
    }

    public void setListApiid(List<Map<String, String>> listApiid) {
        this.listApiid = listApiid;
    }

    public String getOperator() {
        return operator;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }
}
