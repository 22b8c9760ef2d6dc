/*
 * Stand-in for the host's platform exception: an error code whose template is filled with the
 * arguments.
 */
package kd.bos.exception;

public class KDException extends RuntimeException {

    public KDException(ErrorCode errorCode, Object... args) {
        super(String.format(errorCode.getMessage(), args));
    }
}
