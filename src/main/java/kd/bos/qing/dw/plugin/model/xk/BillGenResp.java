/*
 * Response for a bill generation request: the bill id and its predicted generation time, a boxed
 * Long that stays null when never set.
 */
package kd.bos.qing.dw.plugin.model.xk;

public class BillGenResp {

    //账单id
    private String billId;
    //账单预计生成时间
    private Long predictGenTime;

    public BillGenResp() {
    }

    public String getBillId() {
        return billId;
    }

    public void setBillId(String billId) {
        this.billId = billId;
    }

    public Long getPredictGenTime() {
        return predictGenTime;
    }

    public void setPredictGenTime(Long predictGenTime) {
        this.predictGenTime = predictGenTime;
    }
}
