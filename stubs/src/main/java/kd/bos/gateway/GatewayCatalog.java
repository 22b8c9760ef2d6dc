/*
 * Part of the gateway stand-in: the gateway's own function packages and preset applications, with
 * the public APIs in them, the same for every tenant.
 */
package kd.bos.gateway;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class GatewayCatalog {

    private final Map<String, JSONObject> packages = new LinkedHashMap<>();
    private final Map<String, List<JSONObject>> packageApis = new LinkedHashMap<>();
    private final Map<String, JSONObject> presets = new LinkedHashMap<>();
    private final Map<String, String> presetPackages = new LinkedHashMap<>();

    GatewayCatalog() {
        addPackage("gwpkg-dw", "数据云取数", 5000L,
                api("gwpub-1", "dw.tables", "数仓表列表", "/kapi/qing_dw/tables"),
                api("gwpub-2", "dw.tablemeta", "数仓表元数据", "/kapi/qing_dw/tablemeta"),
                api("gwpub-3", "dw.stream", "数仓表数据流", "/kapi/qing_dw/stream"));
        addPackage("gwpkg-report", "报表服务", 2000L,
                api("gwpub-4", "report.list", "报表列表", "/kapi/report/list"));
        addPreset("gwpreset-kagent", "小K智能体", "gwpkg-dw");
        addPreset("gwpreset-report", "报表助手", "gwpkg-report");
    }

    private static JSONObject api(String apiId, String code, String name, String bizPath) {
        JSONObject api = new JSONObject(true);
        api.put("apiId", apiId);
        api.put("apiExternalCode", code);
        api.put("apiName", name);
        api.put("apiBizPath", bizPath);
        api.put("apiGwPath", "/gw" + bizPath);
        api.put("methodType", "POST");
        return api;
    }

    private void addPackage(String id, String name, long quota, JSONObject... apis) {
        JSONObject pkg = new JSONObject(true);
        pkg.put("packageId", id);
        pkg.put("packageExternalCode", id.toUpperCase());
        pkg.put("packageName", name);
        pkg.put("apiCount", apis.length);
        pkg.put("providerName", "gateway stand-in");
        pkg.put("todayQuota", quota);
        packages.put(id, pkg);
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject api : apis) {
            list.add(api);
        }
        packageApis.put(id, list);
    }

    private void addPreset(String id, String name, String packageId) {
        JSONObject preset = new JSONObject(true);
        preset.put("applicationId", id);
        preset.put("presetApplicationId", id);
        preset.put("appName", name);
        presets.put(id, preset);
        presetPackages.put(id, packageId);
    }

    List<JSONObject> packages() {
        return new ArrayList<>(packages.values());
    }

    JSONObject pkg(String packageId) throws GatewayStandIn.Refusal {
        JSONObject pkg = packages.get(packageId);
        if (pkg == null) {
            throw new GatewayStandIn.Refusal(4004, "package not found: " + packageId, "功能包不存在：" + packageId);
        }
        return pkg;
    }

    List<JSONObject> packageApis(JSONObject pkg) {
        return packageApis.get(pkg.getString("packageId"));
    }

    List<JSONObject> presetApps(String keyword) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject preset : presets.values()) {
            if (keyword == null || preset.getString("appName").contains(keyword) || preset.getString("applicationId").contains(keyword)) {
                rows.add(preset);
            }
        }
        return rows;
    }

    boolean holdsPreset(String presetId) {
        return presetPackages.containsKey(presetId);
    }

    static GatewayStandIn.Refusal unknownPreset(String presetId) {
        return new GatewayStandIn.Refusal(4004, "preset application not found: " + presetId, "预置应用不存在：" + presetId);
    }

    List<JSONObject> presetApis(String presetId) throws GatewayStandIn.Refusal {
        String packageId = presetPackages.get(presetId);
        if (packageId == null) {
            throw unknownPreset(presetId);
        }
        return packageApis.get(packageId);
    }
}
