/*
 * Stand-in for the host's licence helper: the product mode comes from the license.modeType
 * property. It picks the mode and grants nothing.
 */
package kd.bos.servicehelper.license;

public class LicenseServiceHelper {

    public static int getModeType() {
        return Integer.parseInt(System.getProperty("license.modeType", "0"));
    }
}
