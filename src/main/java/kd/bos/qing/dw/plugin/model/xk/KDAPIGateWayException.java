/*
 * Checked exception carrying a gateway error code with its English and Chinese messages, and
 * optionally the request path that failed.
 */
package kd.bos.qing.dw.plugin.model.xk;

public class KDAPIGateWayException extends Exception{

    private int code;
    private String cnMsg;

    private String msg;

    /**
     * Only the (code, msg, cnMsg, path) constructor sets this; every other constructor leaves it
     * null.
     */
    private String apiPath;

    /**
     * No text is passed to the superclass, so getMessage returns null here and in the path
     * variant; the gateway text is reachable only through getMsg and getCnMsg.
     */
    public KDAPIGateWayException(int code, String msg, String cnMsg) {
        this.code = code;
        this.msg = msg;
        this.cnMsg = cnMsg;
    }

    public KDAPIGateWayException(int code,String msg,String cnMsg,String path){
        this.code = code;
        this.msg = msg;
        this.cnMsg = cnMsg;
        this.apiPath = path;
    }

    public KDAPIGateWayException(String message, int code, String msg, String cnMsg) {
        super(message);
        this.code = code;
        this.msg = msg;
        this.cnMsg = cnMsg;
    }

    public KDAPIGateWayException(String message, Throwable cause, int code, String msg, String cnMsg) {
        super(message, cause);
        this.code = code;
        this.msg = msg;
        this.cnMsg = cnMsg;
    }

    /**
     * The superclass message becomes the cause's toString, independent of msg and cnMsg.
     */
    public KDAPIGateWayException(Throwable cause, int code, String msg, String cnMsg) {
        super(cause);
        this.code = code;
        this.msg = msg;
        this.cnMsg = cnMsg;
    }

    public KDAPIGateWayException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace, int code, String msg, String cnMsg) {
        super(message, cause, enableSuppression, writableStackTrace);
        this.code = code;
        this.msg = msg;
        this.cnMsg = cnMsg;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public String getCnMsg() {
        return cnMsg;
    }

    public String getApiPath() {
        return apiPath;
    }
}
