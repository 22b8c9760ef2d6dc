/*
 * A generated bill: its id and its rows, each the calls of one API on the bill's day.
 */
package kd.bos.qing.dw.plugin.model.xk;

import java.util.List;

public class BillDetailResp {

    //账单id
    private String billId;
    private List<BillItem> rows;

    public String getBillId() {
        return billId;
    }

    public void setBillId(String billId) {
        this.billId = billId;
    }

    public List<BillItem> getRows() {
        return rows;
    }

    public void setRows(List<BillItem> rows) {
        this.rows = rows;
    }

    public static class BillItem {

        private String apiPath;
        //调用次数
        private long callCount;

        public String getApiPath() {
            return apiPath;
        }

        public void setApiPath(String apiPath) {
            this.apiPath = apiPath;
        }

        public long getCallCount() {
            return callCount;
        }

        public void setCallCount(long callCount) {
            this.callCount = callCount;
        }
    }
}
