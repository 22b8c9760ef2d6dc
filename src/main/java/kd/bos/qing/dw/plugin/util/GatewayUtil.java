/*
 * Decides whether the tenant uses the global gateway rather than the domestic one. When both
 * tenant system properties are set, it defers to the deployment version. Otherwise it reads the
 * stored register country and answers true only when that country differs from the CHINA code.
 */
package kd.bos.qing.dw.plugin.util;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.util.StringUtils;

public class GatewayUtil {
    private static final String XKOPEN_REGISTERCOUNTRY = "xkopen_registercountry";
    private static final String NUMBER = "number";
    private static final String REGISTERCOUNTRY = "REGISTERCOUNTRY";
    private static final String COUNTRY = "country";
    private static final String CHINA = "001";

    public static boolean isGlobalGateway() {
        //MC中配置了租户秘钥时，根据部署版本来判断
        if (isMcTenantSecretExist()) {
            return ConfigUtil.isGlobalDeployVersion();
        }

        //根据注册地是否为中国来判断
        QFilter qFilter = new QFilter(NUMBER, "=", REGISTERCOUNTRY);
        // The existence check guards the get(0) below. When no REGISTERCOUNTRY record exists, the
        // method falls through to false.
        if (QueryServiceHelper.exists(XKOPEN_REGISTERCOUNTRY, qFilter.toArray())) {
            DynamicObjectCollection registerCountries =
                    QueryServiceHelper.query(XKOPEN_REGISTERCOUNTRY, "number,country.number", qFilter.toArray());
            DynamicObject registerCountry = registerCountries.get(0);
            if (!CHINA.equals(registerCountry.getString(COUNTRY + "." + NUMBER))) {
                return true;
            }
        }
        return false;
    }

    private static boolean isMcTenantSecretExist() {
        // Both helpers throw IllegalArgumentException when the tenant id is empty, so this check
        // fails rather than returning false.
        String tenantId = RequestContext.get().getTenantId();
        String businessID = HeaderManager.getTenantBusinessIdByTenantIdFromMC(tenantId);
        String tenantSecret = HeaderManager.getTenantSecretByTenantIdFromMC(tenantId);
        return StringUtils.isNotEmpty(businessID) && StringUtils.isNotEmpty(tenantSecret);
    }
}
