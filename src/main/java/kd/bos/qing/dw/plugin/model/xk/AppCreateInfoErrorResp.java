/*
 * Error detail for a failed application creation, carrying a numeric error code and two
 * description texts; AppCreateInfoResp holds it as errorMsg, and because errcode is a primitive
 * int an absent code reads as 0.
 */
package kd.bos.qing.dw.plugin.model.xk;

public class AppCreateInfoErrorResp {

    private int errcode;
    private String dscription;
    private String description_cn;

    public AppCreateInfoErrorResp() {
    }

    public int getErrcode() {
        return errcode;
    }

    public void setErrcode(int errcode) {
        this.errcode = errcode;
    }

    public String getDscription() {
        return dscription;
    }

    public void setDscription(String dscription) {
        this.dscription = dscription;
    }

    public String getDescription_cn() {
        return description_cn;
    }

    public void setDescription_cn(String description_cn) {
        this.description_cn = description_cn;
    }
}
