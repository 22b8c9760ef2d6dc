/*
 * Stand-in for the host's platform error codes.
 */
package kd.bos.exception;

public class BosErrorCode {

    public static final ErrorCode systemError = new ErrorCode("bos.systemError", "%s");
}
