/*
 * Stand-in for the host's open platform constants.
 */
package kd.bos.openapi.common.constant;

public class ConfigConstant {

    public static final long OPEN_SYS_PARAMS_ACT_BOOK_ID = 0L;
}
