/*
 * Stand-in for the host's parameter organisation helper.
 */
package kd.bos.param;

public class ParameterOrgUtils {

    public static final long ROOT_ORG_ID = 100000L;

    public static Long getParamRootOrgId() {
        return ROOT_ORG_ID;
    }
}
