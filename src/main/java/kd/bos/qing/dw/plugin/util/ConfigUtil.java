/*
 * Answers environment questions from several sources: a shared distributed cache handle, a license
 * service call, system parameters loaded by a fixed application id and account book, a gateway
 * parameter row, and the K8S_NAME settings. isNoExternalNet chains the others: it checks the
 * system parameter first, then the gateway switch, and only then the deployment edition.
 */
package kd.bos.qing.dw.plugin.util;

import java.util.Map;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.param.AppParam;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.openapi.common.constant.ConfigConstant;
import kd.bos.orm.query.QFilter;
import kd.bos.param.ParameterOrgUtils;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import kd.bos.util.StringUtils;

/**
 * 项目公用配置类
 */
public class ConfigUtil {

  private static final Log logger = LogFactory.getLog(ConfigUtil.class);

  /**
   * 获取 redis缓存配置名称
   * @return
   */
  public static DistributeSessionlessCache getRediscache(){
    DistributeSessionlessCache cache = CacheFactory.getCommonCacheFactory()
        .getDistributeSessionlessCache("xkopen_initial_cache");

    return cache;
  }


  public static boolean isGlobalDeployVersion() {
    // The remote result is unboxed straight to boolean, so a null reply throws
    // NullPointerException.
    boolean isGlobalDeploy = (Boolean) DispatchServiceHelper.invokeBizService(
        "sys",
        "xkbase",
        "ILicenseService",
        "isGlobalDeploy");
    logger.info("获取当前环境是否是海外版：{}", isGlobalDeploy);
    return isGlobalDeploy;
  }

  public static boolean isNoExternalNet() {
    // 优先使用 sys_params
    String isNoExternalNet = getSystemParam("is_noexternalnet", Boolean.FALSE.toString());
    // Only a case-insensitive "true" counts; a missing parameter falls back to "false", and the
    // gateway checks then run.
    if (Boolean.TRUE.toString().equalsIgnoreCase(isNoExternalNet)) {
      return true;
    }
    //再通过 openapi_gatewayparm，判断是否强制关闭了gateway。
    Boolean isGlobalGatewayClose = false;
    DynamicObject gateWayParam = QueryServiceHelper.queryOne("openapi_gatewayparm",
        "number,parmvalue",
        new QFilter[] {
            new QFilter("number", "=", "ISGLOBALGATEWAYCLOSE"),
        });
    if (gateWayParam != null && "TRUE".equalsIgnoreCase(gateWayParam.getString("parmvalue"))) {
      isGlobalGatewayClose = true;
    }
    // With the gateway forced closed, the answer is whether this is a global deployment; with the
    // gateway open or its row absent, the result is false.
    if (isGlobalGatewayClose) {
      // 强制关闭网关，再判断是不是海外版
      return isGlobalDeployVersion();
    }
    return false;
  }

  public static boolean isPrivateCloud() {
    String k8S_name_env = System.getenv("K8S_NAME");
    String k8S_name_property = System.getProperty("K8S_NAME");
    logger.info("k8S_name_env:{},k8S_name_property:{}", k8S_name_env, k8S_name_property);
    // Either source is enough: a non-empty K8S_NAME in the environment or as a system property
    // marks a private cloud.
    // 私有云环境有 K8S
    boolean isPrivateCloud = StringUtils.isNotEmpty(k8S_name_env) || StringUtils.isNotEmpty(k8S_name_property);
    return isPrivateCloud;
  }

  public static String getSystemParam(String key, String defaultValue) {
    // 按照应用id，实体标识，授权组织，账套加载参数
    AppParam appParam = new AppParam("W3NF+MX967M", "15", ParameterOrgUtils.getParamRootOrgId(),
        ConfigConstant.OPEN_SYS_PARAMS_ACT_BOOK_ID);
    // Reads the cached parameter map; a null map or an absent key returns defaultValue, otherwise
    // the value's toString().
    Map<String, Object> paramMap = SystemParamServiceHelper.loadAppParameterFromCache(appParam);
    if (paramMap == null) {
      return defaultValue;
    }
    Object result = paramMap.get(key);
    if (result == null) {
      return defaultValue;
    }
    return result.toString();
  }
}
