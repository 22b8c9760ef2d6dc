/*
 * Checked exception for a failed third-party app sync; the message says what failed.
 */
package kd.bos.qing.dw.plugin.model.xk;

public class KdXkSyncAppException extends Exception {

    public KdXkSyncAppException(String message) {
        super(message);
    }
}
