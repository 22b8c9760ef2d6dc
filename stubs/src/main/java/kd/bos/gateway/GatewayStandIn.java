/*
 * Stands in for the API gateway the plug-in talks to (manage, seed and stat paths). A small HTTP
 * server that keeps its own records per gateway tenant (apps, APIs, subscriptions, the calls it has
 * served) and answers {errcode, description, description_cn, data}. Manage and stat calls must be
 * signed with the tenant secret, seed calls with the seed sign; secrets and tokens go out encrypted
 * the way AESUtil.decrypt16 reads them. Settings: gateway.port (main only), gateway.tenantId,
 * gateway.tenantSecret, gateway.seedAppId, gateway.seedSign.
 */
package kd.bos.gateway;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import kd.bos.qing.dw.plugin.util.HeaderManager;

public class GatewayStandIn {

    public static final String DEFAULT_TENANT_SECRET = "GwStandInTenantSecret0123456789A";
    public static final String DEFAULT_SEED_SIGN = "GwStandInSeedSign0123456789ABCDE";
    /** The tenant's call quota that quotaoverview reports. */
    static final long TOTAL_QUOTA = 100000L;

    private static final SecureRandom RANDOM = new SecureRandom();
    private static final String ALPHABET = "ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnpqrstuvwxyz23456789";

    private enum Kind { MANAGE, STAT, SEED }

    private interface Handler {
        Object serve(Tenant tenant, JSONObject body, Map<String, String> headers) throws Refusal;
    }

    private static final class Route {
        final Kind kind;
        final boolean get;
        final Handler handler;

        Route(Kind kind, boolean get, Handler handler) {
            this.kind = kind;
            this.get = get;
            this.handler = handler;
        }
    }

    /** An error reply: errcode with English and Chinese descriptions. */
    static final class Refusal extends Exception {
        final int code;
        final String cn;

        Refusal(int code, String en, String cn) {
            super(en);
            this.code = code;
            this.cn = cn;
        }
    }

    private final Map<String, Route> routes = new HashMap<>();
    private final Map<String, Tenant> tenants = new ConcurrentHashMap<>();
    private final GatewayCatalog catalog = new GatewayCatalog();
    private final AtomicLong sequence = new AtomicLong(1000);
    private final String seedAppId;
    private final String seedSign;
    private HttpServer server;

    private GatewayStandIn() {
        String tenantId = System.getProperty("gateway.tenantId", "gwtenant");
        tenants.put(tenantId, new Tenant(tenantId, System.getProperty("gateway.tenantSecret", DEFAULT_TENANT_SECRET)));
        seedAppId = System.getProperty("gateway.seedAppId", "gwseedapp");
        seedSign = System.getProperty("gateway.seedSign", DEFAULT_SEED_SIGN);

        seed("/seedapi/seedService/createTenant", this::createTenant);
        seed("/seedapi/seedService/getTenant", this::getTenant);

        manage("/manageapi/app/create", this::appCreate);
        manage("/manageapi/app/update", this::appUpdate);
        manage("/manageapi/app/generatekey", this::appGenerateKey);
        manage("/manageapi/app/updatestatus", this::appUpdateStatus);
        manage("/manageapi/app/delete", this::appDelete);
        manage("/manageapi/app/generatetoken", this::appGenerateToken);
        manage("/manageapi/app/createbypresetapp", this::createByPresetApp);
        manage("/manageapi/app/presetapplist", (t, b, h) -> page(catalog.presetApps(b.getString("keyword")), b));
        manage("/manageapi/app/presetapis", this::presetApis);

        manage("/manageapi/api/custompublish", this::apiCustomPublish);
        manage("/manageapi/api/delete", this::apiDelete);

        manage("/manageapi/app/subscribeapis", this::subscribeApis);
        manage("/manageapi/app/subscribedapis", this::subscribedApis);
        manage("/manageapi/app/subscribepackage", this::subscribePackage);
        manage("/manageapi/app/subscribedpackages", this::subscribedPackages);
        routes.put("/manageapi/app/packagedetail", new Route(Kind.MANAGE, true, this::packageDetail));
        manage("/manageapi/app/packageapis", (t, b, h) -> page(catalog.packageApis(catalog.pkg(require(b, "packageId"))), b));
        manage("/manageapi/app/unsubscribedpackages", this::unsubscribedPackages);

        stat("/statapi/tenant/quotaoverview", (t, b, h) -> t.stats.overview(t.id));
        stat("/statapi/tenant/quotadetail", (t, b, h) -> t.stats.detail(t, catalog));
        stat("/statapi/tenant/getOverViewStatList", (t, b, h) -> page(t.stats.overviewList(t.id, b), b));
        stat("/statapi/tenant/getDayStatList", (t, b, h) -> page(t.stats.dayStatList(t.id, b), b));
        stat("/statapi/tenant/day/list", (t, b, h) -> page(t.stats.dayList(), b));
        stat("/statapi/tenant/day/billGen", (t, b, h) -> t.stats.billGen(t.id, b, "bill-" + sequence.incrementAndGet()));
        routes.put("/statapi/tenant/day/billDetail", new Route(Kind.STAT, true, (t, b, h) -> t.stats.billDetail(require(b, "billId"))));
    }

    private void manage(String path, Handler handler) {
        routes.put(path, new Route(Kind.MANAGE, false, handler));
    }

    private void stat(String path, Handler handler) {
        routes.put(path, new Route(Kind.STAT, false, handler));
    }

    private void seed(String path, Handler handler) {
        routes.put(path, new Route(Kind.SEED, false, handler));
    }

    /**
     * Starts the stand-in on the port (0 picks a free one) with the settings from the system
     * properties.
     */
    public static GatewayStandIn start(int port) throws IOException {
        GatewayStandIn standIn = new GatewayStandIn();
        standIn.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        standIn.server.createContext("/", standIn::exchange);
        standIn.server.start();
        return standIn;
    }

    public static void main(String[] args) throws IOException {
        GatewayStandIn standIn = start(Integer.parseInt(System.getProperty("gateway.port", "8090")));
        System.out.println("gateway stand-in on " + standIn.getBaseUrl());
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void exchange(HttpExchange exchange) throws IOException {
        JSONObject reply = new JSONObject(true);
        int status = 200;
        Route route = routes.get(exchange.getRequestURI().getPath());
        if (route == null || route.get != "GET".equals(exchange.getRequestMethod())) {
            status = route == null ? 404 : 405;
            reply.put("errcode", status);
            reply.put("description", "no such path: " + exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath());
        } else {
            try {
                JSONObject body = route.get ? query(exchange.getRequestURI().getRawQuery()) : readBody(exchange.getRequestBody());
                Map<String, String> headers = new HashMap<>();
                exchange.getRequestHeaders().forEach((name, values) -> headers.put(name.toLowerCase(), values.get(0)));
                Object data;
                synchronized (this) {
                    Tenant tenant = authenticate(route.kind, headers);
                    data = route.handler.serve(tenant, body, headers);
                    if (route.kind == Kind.MANAGE) {
                        tenant.stats.count(exchange.getRequestURI().getPath(), body.getString("applicationId"));
                    }
                }
                reply.put("errcode", 0);
                reply.put("description", "success");
                reply.put("description_cn", "成功");
                reply.put("data", data);
            } catch (Refusal e) {
                reply.put("errcode", e.code);
                reply.put("description", e.getMessage());
                reply.put("description_cn", e.cn);
            } catch (RuntimeException e) {
                reply.put("errcode", 4000);
                reply.put("description", "bad request: " + e);
                reply.put("description_cn", "请求错误：" + e);
            }
        }
        byte[] bytes = JSON.toJSONString(reply).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("content-type", "application/json;charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * The caller of a manage or stat path is the tenant named by x-acgw-id, signed with its secret;
     * a seed path is signed with the seed sign and names the seed app in x-acgw-appid.
     */
    private Tenant authenticate(Kind kind, Map<String, String> headers) throws Refusal {
        if (kind == Kind.SEED) {
            if (!seedAppId.equals(headers.get("x-acgw-appid")) || !signed(seedSign, headers)) {
                throw new Refusal(1401, "seed signature check failed", "种子服务签名校验失败");
            }
            return null;
        }
        Tenant tenant = tenants.get(String.valueOf(headers.get("x-acgw-id")));
        if (tenant == null) {
            throw new Refusal(1404, "unknown tenant: " + headers.get("x-acgw-id"), "租户不存在：" + headers.get("x-acgw-id"));
        }
        if (!signed(tenant.secret, headers)) {
            throw new Refusal(1401, "signature check failed", "签名校验失败");
        }
        return tenant;
    }

    private static boolean signed(String secret, Map<String, String> headers) {
        String timestamp = headers.get("x-acgw-timestamp");
        String nonce = headers.get("x-acgw-nonce");
        String sign = headers.get("x-acgw-sign");
        if (timestamp == null || nonce == null || sign == null) {
            return false;
        }
        return sign.equals(sign(secret, timestamp, nonce));
    }

    static String sign(String secret, String timestamp, String nonce) {
        try {
            return HeaderManager.v1Sign(secret, timestamp, nonce);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Base64 of a random 16-byte IV followed by the AES/GCM (128-bit tag) cipher text, keyed with
     * the key text's bytes: what AESUtil.decrypt16 reads.
     */
    public static String encrypt(String plain, String key) {
        try {
            byte[] iv = new byte[16];
            RANDOM.nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"), new GCMParameterSpec(128, iv));
            byte[] body = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
            byte[] out = new byte[iv.length + body.length];
            System.arraycopy(iv, 0, out, 0, iv.length);
            System.arraycopy(body, 0, out, iv.length, body.length);
            return Base64.getEncoder().encodeToString(out);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String random(int length) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < length; i++) {
            text.append(ALPHABET.charAt(RANDOM.nextInt(ALPHABET.length())));
        }
        return text.toString();
    }

    private static JSONObject readBody(InputStream in) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            body.write(buffer, 0, n);
        }
        String text = new String(body.toByteArray(), StandardCharsets.UTF_8).trim();
        return text.isEmpty() ? new JSONObject() : JSON.parseObject(text);
    }

    private static JSONObject query(String raw) throws IOException {
        JSONObject params = new JSONObject();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return params;
    }

    static String require(JSONObject body, String key) throws Refusal {
        String value = body.getString(key);
        if (value == null || value.isEmpty() || "null".equals(value)) {
            throw new Refusal(4001, key + " is required", "参数" + key + "为空");
        }
        return value;
    }

    /** {count, list}: one page of the rows, pageIndex from 1 (default 1), pageSize default 50. */
    static JSONObject page(List<? extends Map<String, Object>> rows, JSONObject body) {
        int index = Math.max(1, body.getIntValue("pageIndex"));
        int size = body.getIntValue("pageSize") > 0 ? body.getIntValue("pageSize") : 50;
        int from = Math.min(rows.size(), (index - 1) * size);
        JSONObject page = new JSONObject(true);
        page.put("count", rows.size());
        page.put("list", new ArrayList<>(rows.subList(from, Math.min(rows.size(), from + size))));
        return page;
    }

    // ---- seed ----

    private Object createTenant(Tenant none, JSONObject body, Map<String, String> headers) {
        Tenant tenant = new Tenant("gwt" + sequence.incrementAndGet(), random(32));
        tenants.put(tenant.id, tenant);
        JSONObject data = new JSONObject(true);
        data.put("id", tenant.id);
        return data;
    }

    /** The secret goes out encrypted with the seed sign, as the local xkopen_tenant_secret row keeps it. */
    private Object getTenant(Tenant none, JSONObject body, Map<String, String> headers) throws Refusal {
        Tenant tenant = tenants.get(require(body, "id"));
        if (tenant == null) {
            throw new Refusal(4004, "tenant not found: " + body.getString("id"), "租户不存在：" + body.getString("id"));
        }
        JSONObject data = new JSONObject(true);
        data.put("tenantId", tenant.id);
        data.put("secret", encrypt(tenant.secret, seedSign));
        return data;
    }

    // ---- apps ----

    private static JSONObject app(Tenant tenant, JSONObject body) throws Refusal {
        JSONObject app = tenant.apps.get(require(body, "applicationId"));
        if (app == null) {
            throw new Refusal(4004, "application not found: " + body.getString("applicationId"), "应用不存在：" + body.getString("applicationId"));
        }
        return app;
    }

    /** The app's public view, with its secret encrypted with the tenant secret when asked. */
    private static JSONObject view(Tenant tenant, JSONObject app, boolean withSecret) {
        JSONObject view = new JSONObject(true);
        view.putAll(app);
        view.remove("appSecret");
        view.remove("appToken");
        if (withSecret) {
            view.put("appSecret", encrypt(app.getString("appSecret"), tenant.secret));
        }
        return view;
    }

    private JSONObject newApp(Tenant tenant, String appExternalId, String operator) {
        JSONObject app = new JSONObject(true);
        app.put("applicationId", "gwapp" + sequence.incrementAndGet());
        app.put("appId", "ak" + random(16));
        app.put("appSecret", random(32));
        app.put("appExternalId", appExternalId);
        app.put("operator", operator);
        app.put("status", "enable");
        tenant.apps.put(app.getString("applicationId"), app);
        return app;
    }

    private Object appCreate(Tenant tenant, JSONObject body, Map<String, String> headers) throws Refusal {
        String externalId = require(body, "appExternalId");
        for (String key : new String[]{"appExternalCode", "appName", "operator"}) {
            require(body, key);
        }
        for (JSONObject app : tenant.apps.values()) {
            if (externalId.equals(app.getString("appExternalId"))) {
                throw new Refusal(4601, "appExternalId already registered: " + externalId, "三方应用ID已注册：" + externalId);
            }
        }
        JSONObject app = newApp(tenant, externalId, body.getString("operator"));
        copy(body, app, "appExternalCode", "appName", "description", "expireTime");
        copyStartTime(body, app);
        return view(tenant, app, true);
    }

    private Object appUpdate(Tenant tenant, JSONObject body, Map<String, String> headers) throws Refusal {
        JSONObject app = app(tenant, body);
        copy(body, app, "appExternalCode", "appName", "description", "operator", "expireTime");
        copyStartTime(body, app);
        return view(tenant, app, false);
    }

    private Object appGenerateKey(Tenant tenant, JSONObject body, Map<String, String> headers) throws Refusal {
        JSONObject app = app(tenant, body);
        app.put("appSecret", random(32));
        return view(tenant, app, true);
    }

    private Object appUpdateStatus(Tenant tenant, JSONObject body, Map<String, String> headers) throws Refusal {
        JSONObject app = app(tenant, body);
        app.put("status", require(body, "status"));
        return view(tenant, app, false);
    }

    private Object appDelete(Tenant tenant, JSONObject body, Map<String, String> headers) throws Refusal {
        JSONObject app = app(tenant, body);
        tenant.apps.remove(app.getString("applicationId"));
        tenant.subscribedApis.remove(app.getString("applicationId"));
        tenant.subscribedPackages.remove(app.getString("applicationId"));
        return null;
    }

    /**
     * Checks appSign against the app's secret with the request's timestamp and nonce; answers a new
     * token (the app's identity) and, with refreshSecret enable, a new secret, both encrypted.
     */
    private Object appGenerateToken(Tenant tenant, JSONObject body, Map<String, String> headers) throws Refusal {
        JSONObject app = app(tenant, body);
        String appSign = require(body, "appSign");
        if (!appSign.equals(sign(app.getString("appSecret"), headers.get("x-acgw-timestamp"), headers.get("x-acgw-nonce")))) {
            throw new Refusal(4013, "appSign check failed", "应用签名校验失败");
        }
        app.put("appToken", random(40));
        if ("enable".equals(body.getString("refreshSecret"))) {
            app.put("appSecret", random(32));
        }
        JSONObject data = new JSONObject(true);
        data.put("appToken", encrypt(app.getString("appToken"), tenant.secret));
        data.put("appSecret", encrypt(app.getString("appSecret"), tenant.secret));
        return data;
    }

    /**
     * Per entry: a preset the catalog does not hold is an error 4004; a preset already registered
     * with another external id (or the external id with another preset) is an error 4656; the same
     * pair answers the existing app; else an app is made.
     */
    private Object createByPresetApp(Tenant tenant, JSONObject body, Map<String, String> headers) throws Refusal {
        JSONArray applications = body.getJSONArray("applications");
        if (applications == null || applications.isEmpty()) {
            throw new Refusal(4001, "applications is required", "参数applications为空");
        }
        JSONArray result = new JSONArray();
        for (int i = 0; i < applications.size(); i++) {
            JSONObject entry = applications.getJSONObject(i);
            String presetId = entry.getString("presetApplicationId");
            String externalId = entry.getString("appExternalId");
            JSONObject item = new JSONObject(true);
            item.put("appExternalId", externalId);
            item.put("presetApplicationId", presetId);
            JSONObject app = null;
            String error = null;
            int errcode = 4001;
            String errorCn = "参数为空";
            if (presetId == null || presetId.isEmpty() || externalId == null || externalId.isEmpty()) {
                error = "presetApplicationId and appExternalId are required";
            } else if (!catalog.holdsPreset(presetId)) {
                Refusal unknown = GatewayCatalog.unknownPreset(presetId);
                errcode = unknown.code;
                error = unknown.getMessage();
                errorCn = unknown.cn;
            } else {
                for (JSONObject existing : tenant.apps.values()) {
                    boolean samePreset = presetId.equals(existing.getString("presetApplicationId"));
                    boolean sameExternal = externalId.equals(existing.getString("appExternalId"));
                    if (samePreset && sameExternal) {
                        app = existing;
                    } else if (samePreset || sameExternal) {
                        errcode = 4656;
                        error = "preset application " + presetId + " is registered with appExternalId " + existing.getString("appExternalId");
                        errorCn = "预置应用已注册为其他三方应用";
                    }
                }
            }
            if (error != null) {
                JSONObject errorMsg = new JSONObject(true);
                errorMsg.put("errcode", errcode);
                errorMsg.put("description", error);
                errorMsg.put("description_cn", errorCn);
                item.put("errorMsg", errorMsg);
            } else {
                if (app == null) {
                    app = newApp(tenant, externalId, entry.getString("operator"));
                    app.put("presetApplicationId", presetId);
                    copy(entry, app, "starTime", "expireTime");
                }
                item.put("appId", app.getString("appId"));
                item.put("appSecret", encrypt(app.getString("appSecret"), tenant.secret));
                item.put("applicationId", app.getString("applicationId"));
            }
            result.add(item);
        }
        return result;
    }

    private Object presetApis(Tenant tenant, JSONObject body, Map<String, String> headers) throws Refusal {
        String id = require(body, "applicationId");
        JSONObject app = tenant.apps.get(id);
        return page(catalog.presetApis(app != null ? app.getString("presetApplicationId") : id), body);
    }

    // ---- APIs ----

    /** Creates or updates the tenant's APIs by apiExternalId (a number); answers apiId and apiExternalId per entry. */
    private Object apiCustomPublish(Tenant tenant, JSONObject body, Map<String, String> headers) throws Refusal {
        JSONArray apiList = body.getJSONArray("apiList");
        if (apiList == null || apiList.isEmpty()) {
            throw new Refusal(4001, "apiList is required", "参数apiList为空");
        }
        JSONArray result = new JSONArray();
        for (int i = 0; i < apiList.size(); i++) {
            JSONObject entry = apiList.getJSONObject(i);
            long externalId;
            try {
                externalId = Long.parseLong(require(entry, "apiExternalId"));
            } catch (NumberFormatException e) {
                throw new Refusal(4001, "apiExternalId is not a number: " + entry.getString("apiExternalId"), "apiExternalId不是数字");
            }
            JSONObject api = null;
            for (JSONObject existing : tenant.apis.values()) {
                if (String.valueOf(externalId).equals(existing.getString("apiExternalId"))) {
                    api = existing;
                }
            }
            if (api == null) {
                api = new JSONObject(true);
                api.put("apiId", "gwapi" + sequence.incrementAndGet());
                tenant.apis.put(api.getString("apiId"), api);
            }
            String apiId = api.getString("apiId");
            api.putAll(entry);
            api.put("apiId", apiId);
            api.put("apiExternalId", String.valueOf(externalId));
            api.put("mtime", System.currentTimeMillis());
            JSONObject item = new JSONObject(true);
            item.put("apiId", apiId);
            item.put("apiExternalId", externalId);
            result.add(item);
        }
        return result;
    }

    /** Deletes the APIs named by apiId or apiExternalId (all must exist) and their subscriptions. */
    private Object apiDelete(Tenant tenant, JSONObject body, Map<String, String> headers) throws Refusal {
        require(body, "operator");
        JSONArray apiList = body.getJSONArray("apiList");
        if (apiList == null || apiList.isEmpty()) {
            throw new Refusal(4001, "apiList is required", "参数apiList为空");
        }
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < apiList.size(); i++) {
            JSONObject entry = apiList.getJSONObject(i);
            String found = null;
            for (JSONObject api : tenant.apis.values()) {
                if (api.getString("apiId").equals(entry.getString("apiId"))
                        || api.getString("apiExternalId").equals(entry.getString("apiExternalId"))) {
                    found = api.getString("apiId");
                }
            }
            if (found == null) {
                throw new Refusal(4004, "api not found: " + entry, "API不存在：" + entry);
            }
            ids.add(found);
        }
        for (String id : ids) {
            tenant.apis.remove(id);
            tenant.subscribedApis.values().forEach(apis -> apis.remove(id));
        }
        return null;
    }

    // ---- subscriptions ----

    private Object subscribeApis(Tenant tenant, JSONObject body, Map<String, String> headers) throws Refusal {
        JSONObject app = app(tenant, body);
        require(body, "operator");
        String type = subscribeType(body);
        JSONArray apiIds = body.getJSONArray("apiIds");
        if (apiIds == null || apiIds.isEmpty()) {
            throw new Refusal(4001, "apiIds is required", "参数apiIds为空");
        }
        Map<String, Long> subscribed = tenant.subscribedApis.computeIfAbsent(app.getString("applicationId"), key -> new LinkedHashMap<>());
        for (Object apiId : apiIds) {
            if (!tenant.apis.containsKey(String.valueOf(apiId))) {
                throw new Refusal(4004, "api not found: " + apiId, "API不存在：" + apiId);
            }
        }
        for (Object apiId : apiIds) {
            if ("subscribe".equals(type)) {
                subscribed.putIfAbsent(String.valueOf(apiId), System.currentTimeMillis());
            } else {
                subscribed.remove(String.valueOf(apiId));
            }
        }
        return null;
    }

    private static String subscribeType(JSONObject body) throws Refusal {
        String type = require(body, "type");
        if (!"subscribe".equals(type) && !"unsubscribe".equals(type)) {
            throw new Refusal(4001, "type must be subscribe or unsubscribe: " + type, "type只能为subscribe或unsubscribe");
        }
        return type;
    }

    private Object subscribedApis(Tenant tenant, JSONObject body, Map<String, String> headers) throws Refusal {
        JSONObject app = app(tenant, body);
        String keyword = body.getString("keyword");
        List<JSONObject> rows = new ArrayList<>();
        for (Map.Entry<String, Long> entry : tenant.subscribedApis.getOrDefault(app.getString("applicationId"), Collections.emptyMap()).entrySet()) {
            JSONObject api = tenant.apis.get(entry.getKey());
            if (keyword == null || String.valueOf(api.getString("apiName")).contains(keyword)
                    || String.valueOf(api.getString("apiExternalCode")).contains(keyword)) {
                JSONObject row = new JSONObject(true);
                row.putAll(api);
                row.put("subscribeStartTime", entry.getValue());
                rows.add(row);
            }
        }
        return page(rows, body);
    }

    private Object subscribePackage(Tenant tenant, JSONObject body, Map<String, String> headers) throws Refusal {
        JSONObject app = app(tenant, body);
        JSONObject pkg = catalog.pkg(require(body, "packageId"));
        require(body, "operator");
        Map<String, Long> subscribed = tenant.subscribedPackages.computeIfAbsent(app.getString("applicationId"), key -> new LinkedHashMap<>());
        String packageId = pkg.getString("packageId");
        if ("subscribe".equals(subscribeType(body))) {
            subscribed.putIfAbsent(packageId, System.currentTimeMillis());
        } else if (subscribed.remove(packageId) == null) {
            throw new Refusal(4004, "package not subscribed: " + packageId, "未订阅该功能包：" + packageId);
        }
        return null;
    }

    private JSONObject packageView(Tenant tenant, String applicationId, JSONObject pkg) {
        JSONObject view = new JSONObject(true);
        view.putAll(pkg);
        Long since = tenant.subscribedPackages.getOrDefault(applicationId, Collections.emptyMap()).get(pkg.getString("packageId"));
        view.put("hasSubscribed", since != null);
        view.put("subscribeStatus", since != null ? "subscribed" : "unsubscribed");
        view.put("subscribeStartTime", since);
        view.put("usedQuota", tenant.stats.packageUse(tenant, pkg.getString("packageId")));
        return view;
    }

    private Object subscribedPackages(Tenant tenant, JSONObject body, Map<String, String> headers) throws Refusal {
        String applicationId = app(tenant, body).getString("applicationId");
        String keyword = body.getString("keyword");
        List<JSONObject> rows = new ArrayList<>();
        for (String packageId : tenant.subscribedPackages.getOrDefault(applicationId, Collections.emptyMap()).keySet()) {
            JSONObject pkg = catalog.pkg(packageId);
            if (keyword == null || pkg.getString("packageName").contains(keyword)) {
                rows.add(packageView(tenant, applicationId, pkg));
            }
        }
        return page(rows, body);
    }

    private Object packageDetail(Tenant tenant, JSONObject query, Map<String, String> headers) throws Refusal {
        return packageView(tenant, query.getString("applicationId"), catalog.pkg(require(query, "packageId")));
    }

    /**
     * The packages the app has not subscribed, optionally by name; orderColumn packageName or code
     * sorts by that (others keep the catalog order), orderType desc reverses.
     */
    private Object unsubscribedPackages(Tenant tenant, JSONObject body, Map<String, String> headers) throws Refusal {
        String applicationId = app(tenant, body).getString("applicationId");
        String name = body.getString("packageName");
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject pkg : catalog.packages()) {
            JSONObject view = packageView(tenant, applicationId, pkg);
            if (!view.getBooleanValue("hasSubscribed") && (name == null || pkg.getString("packageName").contains(name))) {
                rows.add(view);
            }
        }
        String column = body.getString("orderColumn");
        if ("packageName".equals(column) || "code".equals(column)) {
            String key = "code".equals(column) ? "packageExternalCode" : "packageName";
            rows.sort(Comparator.comparing(row -> row.getString(key)));
        }
        if ("desc".equalsIgnoreCase(body.getString("orderType"))) {
            Collections.reverse(rows);
        }
        return page(rows, body);
    }

    /** appCreate and appUpdate send the start time as startTime; an app keeps and answers it as starTime. */
    private static void copyStartTime(JSONObject from, JSONObject to) {
        if (from.containsKey("startTime")) {
            to.put("starTime", from.get("startTime"));
        }
    }

    private static void copy(JSONObject from, JSONObject to, String... keys) {
        for (String key : keys) {
            if (from.containsKey(key)) {
                to.put(key, from.get(key));
            }
        }
    }

    /** One gateway tenant: its secret, apps, APIs, subscriptions and call statistics. */
    static final class Tenant {
        final String id;
        final String secret;
        final Map<String, JSONObject> apps = new LinkedHashMap<>();
        final Map<String, JSONObject> apis = new LinkedHashMap<>();
        final Map<String, Map<String, Long>> subscribedApis = new HashMap<>();
        final Map<String, Map<String, Long>> subscribedPackages = new HashMap<>();
        final GatewayStats stats = new GatewayStats();

        Tenant(String id, String secret) {
            this.id = id;
            this.secret = secret;
        }
    }
}
