/*
 * Stand-in for the host's licence service, as far as the plug-in asks it: whether this is a global
 * deployment, from the license.globalDeploy property.
 */
package kd.bos.license;

public class LicenseService {

    public Boolean isGlobalDeploy() {
        return Boolean.parseBoolean(System.getProperty("license.globalDeploy", "false"));
    }
}
