/*
 * Drives APIGatewayHelper end to end against the gateway that GatewayTestBase starts, checking
 * results, the code and API path of each KDAPIGateWayException, and the call records left in
 * DataStore. A second HttpServer on a free port answers every path with whatever scriptedReply
 * holds. Tests that point the gcgw_host property or the GATEWAY_STATAPI_URL row at it can feed
 * empty, data-less, HTML or undecryptable replies. Both servers live for the whole class. The base
 * class resets system properties and DataStore rows around each test, so a test may overwrite them
 * freely. assertCode is the shared check for every expected failure.
 */
package kd.bos.qing.dw.plugin.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.gateway.GatewayStandIn;
import kd.bos.orm.query.QFilter;
import kd.bos.qing.dw.plugin.model.xk.AppCreateInfoResp;
import kd.bos.qing.dw.plugin.model.xk.AppInfo;
import kd.bos.qing.dw.plugin.model.xk.AppUnsubscribePackagesDto;
import kd.bos.qing.dw.plugin.model.xk.BillDetailResp;
import kd.bos.qing.dw.plugin.model.xk.CustomApiPublishResp;
import kd.bos.qing.dw.plugin.model.xk.DeleteApiDto;
import kd.bos.qing.dw.plugin.model.xk.GatewayApiInfoResp;
import kd.bos.qing.dw.plugin.model.xk.GatewayAppInfoResp;
import kd.bos.qing.dw.plugin.model.xk.GatewayPackageInfoResp;
import kd.bos.qing.dw.plugin.model.xk.KDAPIGateWayException;
import kd.bos.qing.dw.plugin.model.xk.PackageInfo;
import kd.bos.qing.dw.plugin.model.xk.QuotaDetailInfo;
import kd.bos.qing.dw.plugin.model.xk.QuotaStatResp;
import kd.bos.servicehelper.DataStore;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.util.EncryptUtils;

class GatewayCallsTest extends GatewayTestBase {
    private static final String OP = "tester";
    /** A second, scripted gateway that answers every path with {@link #scriptedReply}. */
    private static HttpServer scripted;
    /**
     * Volatile because the test thread writes the reply while the server's handler thread reads
     * it; without it a test could see the previous reply served.
     */
    private static volatile String scriptedReply = "";

    @BeforeAll
    static void startScripted() throws IOException {
        scripted = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        scripted.createContext("/", exchange -> {
            byte[] body = scriptedReply.getBytes(StandardCharsets.UTF_8);
            // A length of -1 tells HttpServer to send no body at all, so an empty scriptedReply
            // yields a reply with no body rather than a chunked empty one.
            exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        scripted.start();
    }

    @AfterAll
    static void stopScripted() {
        // A delay of 0 stops at once without waiting for exchanges in flight.
        scripted.stop(0);
    }

    @Test
    void seedServiceMakesATenantWhoseSecretTheLocalRecordUnlocks() throws Exception {
        // The TENANTINFO row supplies the seed app id and sign that createTenant and getTenant are
        // signed with.
        seedInfo(SEED_SIGN);
        JSONObject body = new JSONObject();
        body.put("tenantName", "acme");
        String id = APIGatewayHelper.createTenant(body);
        Tuple<String, String> tenant = APIGatewayHelper.getTenant(id);
        assertEquals(id, tenant.item1);

        // kept as it came, the secret is read back through HeaderManager's local record and signs for the new tenant
        DynamicObject record = new DynamicObject("xkopen_tenant_secret");
        // Saves the tenant secret exactly as getTenant returned it; HeaderManager must decrypt it
        // itself to get the 32-character secret asserted below.
        record.set("tenantid", tenant.item1);
        record.set("tenant_secret", tenant.item2);
        DataStore.save(record);
        // The properties set by pointAtGateway would otherwise still name the gateway's default
        // tenant; with both gone, the assertions expect the id and secret from the saved record.
        System.clearProperty(TENANT + "_zhid_" + TENANT);
        System.clearProperty(TENANT + "_zhmy_" + TENANT);
        assertEquals(id, HeaderManager.getBusinessID());
        assertEquals(32, HeaderManager.getTenantSecret().length());
        // Creating an app and listing its packages only succeed if requests signed with the new
        // tenant's secret are accepted; a fresh app has both of the gateway's packages
        // unsubscribed.
        AppInfo app = APIGatewayHelper.appCreate("ext-tenant", "TENANT_APP", null, "tenant app", OP, null, null);
        assertEquals(2, APIGatewayHelper.appUnsubscribePackages(unsubscribed(app.getApplicationId())).getCount());
    }

    @Test
    void customApisArePublishedUpdatedAndDeleted() throws Exception {
        // External ids 101 and 102 each get their own API; the result keeps the order of the
        // request.
        List<CustomApiPublishResp> created = APIGatewayHelper.apiCustomPublish(Arrays.asList(api(101, "orders"), api(102, "stock")));
        assertEquals(2, created.size());
        assertEquals(101L, created.get(0).getApiExternalId());
        // Publishing external id 101 again counts as an update: the gateway keeps the apiId and
        // only the name changes, as the subscription list then shows.
        List<CustomApiPublishResp> updated = APIGatewayHelper.apiCustomPublishTimeout(Collections.singletonList(api(101, "orders v2")), 5000);
        assertEquals(created.get(0).getApiId(), updated.get(0).getApiId());

        String app = newApp("ext-publish");
        APIGatewayHelper.appSubscribeApis(app, OP, Arrays.asList(created.get(0).getApiId(), created.get(1).getApiId()), "subscribe");
        assertEquals("orders v2", APIGatewayHelper.appSerchSubscribeApis(app, null, 0, 0).getList().get(0).getApiName());

        DeleteApiDto delete = new DeleteApiDto();
        delete.setOperator(OP);
        // apiDelete takes a list of one-entry maps keyed "apiId", one map per API to remove.
        delete.setListApiid(Collections.singletonList(Collections.singletonMap("apiId", created.get(0).getApiId())));
        APIGatewayHelper.apiDelete(delete);
        GatewayApiInfoResp left = APIGatewayHelper.appSerchSubscribeApis(app, null, 0, 0);
        assertEquals(1, left.getCount());
        assertEquals("stock", left.getList().get(0).getApiName());
        // The deleted API can no longer be subscribed; the gateway answers 4004 and the exception
        // carries the request path.
        assertCode(4004, "/manageapi/app/subscribeapis", () -> APIGatewayHelper.appSubscribeApis(app, OP,
                Collections.singletonList(created.get(0).getApiId()), "subscribe"));
    }

    @Test
    void appLifecycle() throws Exception {
        // The start time goes in as 1700000000000 milliseconds and comes back in seconds,
        // 1700000000000 / 1000 = 1700000000.
        AppInfo app = APIGatewayHelper.appCreate("ext-lifecycle", "LIFECYCLE_APP", null, "lifecycle app", OP, new Date(1700000000000L), null);
        String id = app.getApplicationId();
        // The helper hands back the secret already decrypted; its length of 32 is what the gateway
        // issues.
        assertEquals(32, app.getAppSecret().length());
        assertEquals(1700000000L, app.getStarTime());
        APIGatewayHelper.appUpdate(id, "LIFECYCLE_APP", "lifecycle app renamed", "second", OP, null, new Date(1800000000000L));
        AppInfo rekeyed = APIGatewayHelper.appGenerateKey(id, OP);
        assertNotEquals(app.getAppSecret(), rekeyed.getAppSecret());
        // a token is signed with the app's current secret only
        assertCode(4013, "/manageapi/app/generatetoken", () -> APIGatewayHelper.appGenerateToken(app.getAppSecret(), id, OP));
        Tuple<String, String> token = APIGatewayHelper.appGenerateToken(rekeyed.getAppSecret(), id, OP);
        assertFalse(token.item1.isEmpty());
        // item2 of the token tuple serves as the app's secret for the next token request, which
        // must succeed.
        APIGatewayHelper.appGenerateToken(token.item2, id, OP);
        APIGatewayHelper.appUpdateStatus(id, OP, "disable");
        APIGatewayHelper.appDelete(id, OP);
        // Once deleted, the app is unknown to the gateway, which answers 4004.
        assertCode(4004, "/manageapi/app/updatestatus", () -> APIGatewayHelper.appUpdateStatus(id, OP, "enable"));
    }

    @Test
    void presetApps() throws Exception {
        assertEquals(2, APIGatewayHelper.preSetapplist(null, 0, 0).getCount());
        // The name filter narrows the two preset apps to the single one whose name contains it.
        GatewayAppInfoResp report = APIGatewayHelper.preSetapplist("报表", 0, 0);
        assertEquals(1, report.getCount());
        String presetId = report.getList().get(0).getApplicationId();
        assertEquals("报表列表", APIGatewayHelper.prePresetApis(presetId, 0, 0).getList().get(0).getApiName());

        AppInfo ask = new AppInfo();
        ask.setPresetApplicationId(presetId);
        ask.setAppExternalId("ext-preset");
        ask.setOperator(OP);
        AppCreateInfoResp made = APIGatewayHelper.preCreateByPresetApp(Collections.singletonList(ask)).get(0);
        // A second call with the same preset and external id returns the same app and secret
        // instead of creating another one.
        AppCreateInfoResp again = APIGatewayHelper.preCreateByPresetApp(Collections.singletonList(ask)).get(0);
        assertEquals(made.getApplicationId(), again.getApplicationId());
        assertEquals(made.getAppSecret(), again.getAppSecret());
        APIGatewayHelper.appGenerateToken(made.getAppSecret(), made.getApplicationId(), OP);
        ask.setAppExternalId("ext-other");
        // A preset already used under another external id is refused per item: the error sits in
        // the result's errorMsg instead of being thrown.
        assertEquals(4656, APIGatewayHelper.preCreateByPresetApp(Collections.singletonList(ask)).get(0).getErrorMsg().getErrcode());
    }

    @Test
    void subscriptions() throws Exception {
        String app = newApp("ext-subscribe");
        String apiId = APIGatewayHelper.apiCustomPublish(Collections.singletonList(api(201, "invoices"))).get(0).getApiId();
        APIGatewayHelper.appSubscribeApis(app, OP, Collections.singletonList(apiId), "subscribe");
        // The keyword matches by substring, so "invo" finds the API named "invoices" while "zzz"
        // finds nothing.
        assertEquals(apiId, APIGatewayHelper.appSerchSubscribeApis(app, "invo", 0, 0).getList().get(0).getApiId());
        assertEquals(0, APIGatewayHelper.appSerchSubscribeApis(app, "zzz", 0, 0).getCount());
        APIGatewayHelper.appSubscribeApisTimeout(app, OP, Collections.singletonList(apiId), "unsubscribe", 5000);
        assertEquals(0, APIGatewayHelper.appSerchSubscribeApisTimeout(app, null, 0, 0, 5000).getCount());

        APIGatewayHelper.appSubscribePackage(app, "gwpkg-dw", OP, "subscribe");
        GatewayPackageInfoResp subscribed = APIGatewayHelper.appSerchSubscribePackage(app, null, 0, 0);
        assertEquals(1, subscribed.getCount());
        assertEquals("数据云取数", subscribed.getList().get(0).getPackageName());
        PackageInfo detail = APIGatewayHelper.appGetPackageDetail("gwpkg-dw", app);
        assertTrue(detail.isHasSubscribed());
        assertEquals(3, detail.getApiCount());
        assertFalse(APIGatewayHelper.appGetPackageDetail("gwpkg-report", app).isHasSubscribed());
        // Page 2 of size 2 over 3 APIs holds only the third one: count stays 3, the list has 1
        // entry.
        GatewayApiInfoResp page2 = APIGatewayHelper.appGetPackageApis("gwpkg-dw", 2, 2);
        assertEquals(3, page2.getCount());
        assertEquals(1, page2.getList().size());
        // With gwpkg-dw subscribed, only gwpkg-report is left in the unsubscribed list.
        assertEquals("gwpkg-report", APIGatewayHelper.appUnsubscribePackages(unsubscribed(app)).getList().get(0).getPackageId());

        APIGatewayHelper.appSubscribePackage(app, "gwpkg-dw", OP, "unsubscribe");
        AppUnsubscribePackagesDto ordered = unsubscribed(app);
        ordered.setOrderColumn(AppUnsubscribePackagesDto.OrderColumn.packagename);
        // After unsubscribing gwpkg-dw both packages are unsubscribed again; sorting by package
        // name descending puts the one checked below first.
        ordered.setOrderType(AppUnsubscribePackagesDto.OrderType.DESC);
        GatewayPackageInfoResp none = APIGatewayHelper.appUnsubscribePackages(ordered);
        assertEquals(2, none.getCount());
        assertEquals("数据云取数", none.getList().get(0).getPackageName());
    }

    @Test
    void quotaAndBillsCountTheServedCalls() throws Exception {
        String app = newApp("ext-quota");
        // The three calls between the two quotaOverview readings must raise the used quota by
        // exactly 3; the start and end times bracket them for the stat queries.
        long before = APIGatewayHelper.quotaOverview().getUsedQuota();
        long start = System.currentTimeMillis();
        APIGatewayHelper.appSubscribePackage(app, "gwpkg-report", OP, "subscribe");
        APIGatewayHelper.appUpdateStatus(app, OP, "disable");
        APIGatewayHelper.appUpdateStatus(app, OP, "enable");
        long end = System.currentTimeMillis();
        long used = APIGatewayHelper.quotaOverview().getUsedQuota();
        assertEquals(before + 3, used);

        QuotaStatResp overview = APIGatewayHelper.getOverviewStatList(0, 0, start, end, 2, "Asia/Shanghai");
        assertEquals(1, overview.getCount());
        assertEquals(app, overview.getList().get(0).getBizId());
        assertEquals(3, overview.getList().get(0).getCallCount());
        QuotaStatResp days = APIGatewayHelper.getDayStatList(2, app, 0, 0, start, end, "UTC");
        // With the UTC zone the day bucket matches today's UTC date as LocalDate computes it.
        assertEquals(LocalDate.now(ZoneOffset.UTC).toString(), days.getList().get(0).getStatDate());
        assertEquals(3, days.getList().get(0).getCallCount());
        for (QuotaDetailInfo detail : APIGatewayHelper.quotaDetail().getDetails()) {
            // All three calls are charged to gwpkg-report, the package the app subscribed to;
            // every other package must show 0.
            assertEquals("gwpkg-report".equals(detail.getPackageId()) ? 3L : 0L, (long) detail.getUsedQuota());
        }
        assertEquals(used, APIGatewayHelper.dayList(0, 0).getList().get(0).getCallCount());

        // The bill is generated for today's local date and its rows' call counts must add up to
        // the same used total.
        String billId = APIGatewayHelper.dayBillGen(LocalDate.now().toString()).getBillId();
        BillDetailResp bill = APIGatewayHelper.dayBillDetail(billId);
        assertEquals(billId, bill.getBillId());
        assertEquals(used, bill.getRows().stream().mapToLong(BillDetailResp.BillItem::getCallCount).sum());
    }

    @Test
    void emptyArgumentsAndPagingDefaults() throws Exception {
        // Each of these is rejected before any request is sent, with code -1 and the path it would
        // have called; an empty API list is the one case that throws IllegalArgumentException
        // instead.
        assertCode(-1, "/manageapi/app/create", () -> APIGatewayHelper.appCreate("e", "c", null, "", OP, null, null));
        assertThrows(IllegalArgumentException.class, () -> APIGatewayHelper.apiCustomPublish(Collections.emptyList()));
        assertCode(-1, "/manageapi/api/delete", () -> APIGatewayHelper.apiDelete(null));
        // An empty app secret for a token is reported as -1001, not -1.
        assertCode(-1001, "/manageapi/app/generatetoken", () -> APIGatewayHelper.appGenerateToken("", "a", OP));
        assertCode(-1, "/manageapi/app/subscribeapis", () -> APIGatewayHelper.appSubscribeApis("a", OP, Collections.emptyList(), "subscribe"));
        assertCode(-1, "/manageapi/app/unsubscribedpackages", () -> APIGatewayHelper.appUnsubscribePackages(new AppUnsubscribePackagesDto()));
        assertCode(-1, "/statapi/tenant/day/billGen", () -> APIGatewayHelper.dayBillGen(""));
        assertCode(-1, "/statapi/tenant/day/billDetail?billId=%1$s", () -> APIGatewayHelper.dayBillDetail(null));

        // A page index of -5 and a size of 0 become index 1 and size 50 in the request sent, so
        // all 3 APIs of gwpkg-dw fit in one page.
        assertEquals(3, APIGatewayHelper.appGetPackageApis("gwpkg-dw", -5, 0).getList().size());
        assertPaging(1, 50, "/manageapi/app/packageapis");
        // Here a size of -3 becomes 10 and index 0 becomes 1, as the recorded request shows.
        APIGatewayHelper.preSetapplist(null, 0, -3);
        assertPaging(1, 10, "/manageapi/app/presetapplist");
        APIGatewayHelper.getOverviewStatList(0, -1, 0L, 0L, 1, "UTC");
        assertPaging(1, 10, "/statapi/tenant/getOverViewStatList");
    }

    @Test
    void badTimeRanges() {
        String path = "/statapi/tenant/getOverViewStatList";
        // A start after the end is refused locally.
        assertEquals("startTime is later than endTime!", assertCode(-1, path, () -> APIGatewayHelper.getOverviewStatList(1, 1, 2000L, 1000L, 1, "UTC")).getMsg());
        // A negative start is refused with the same message even though it is before the end.
        assertEquals("startTime is later than endTime!", assertCode(-1, path, () -> APIGatewayHelper.getOverviewStatList(1, 1, -1L, 5L, 1, "UTC")).getMsg());
        assertEquals("timeZone is empty!", assertCode(-1, path, () -> APIGatewayHelper.getOverviewStatList(1, 1, 1000L, 1000L, 1, "")).getMsg());
        assertEquals("startTime or endTime is null!", assertCode(-1, "/statapi/tenant/getDayStatList",
                () -> APIGatewayHelper.getDayStatList(1, "b", 1, 1, null, 5L, "UTC")).getMsg());
        // what the code lets through, the gateway may still refuse
        assertCode(4001, path, () -> APIGatewayHelper.getOverviewStatList(1, 1, 0L, 5L, 9, "UTC"));
        assertCode(4001, "/statapi/tenant/getDayStatList", () -> APIGatewayHelper.getDayStatList(1, "b", 1, 1, 0L, 5L, "Mars/Base"));
    }

    @Test
    void gatewayErrorsCarryTheirCodeAndPath() throws Exception {
        assertEquals("应用不存在：nope", assertCode(4004, "/manageapi/app/update",
                () -> APIGatewayHelper.appUpdate("nope", "c", "n", "d", OP, null, null)).getCnMsg());
        assertCode(4004, "/manageapi/app/packagedetail?packageId=nope&applicationId=a", () -> APIGatewayHelper.appGetPackageDetail("nope", "a"));
        // When the gateway's reply carries no Chinese message of its own, cnMsg includes the
        // errcode, here 4004.
        assertTrue(assertCode(4004, "/manageapi/app/generatekey", () -> APIGatewayHelper.appGenerateKey("nope", OP)).getCnMsg()
                .contains("errcode：4004"));
        assertCode(4004, "/statapi/tenant/day/billDetail?billId=%1$s", () -> APIGatewayHelper.dayBillDetail("nope"));
        // The helper sends a bill date that is not a date, and the gateway refuses it with 4001.
        assertCode(4001, "/statapi/tenant/day/billGen", () -> APIGatewayHelper.dayBillGen("yesterday"));
        seedInfo(SEED_SIGN);
        assertCode(4004, "/seedapi/seedService/getTenant", () -> APIGatewayHelper.getTenant("nope"));
        // Reset drops every row, so the next seedInfo call leaves only a TENANTINFO row with a
        // sign the gateway does not know, hence 1401.
        DataStore.reset();
        seedInfo("AnotherSeedSign0123456789ABCDEF");
        assertCode(1401, "/seedapi/seedService/createTenant", () -> APIGatewayHelper.createTenant(new JSONObject()));
        // a header signed with another secret
        System.setProperty(TENANT + "_zhmy_" + TENANT, "AnotherTenantSecret0123456789ABC");
        assertCode(1401, "/manageapi/app/delete", () -> APIGatewayHelper.appDelete("a", OP));
        System.setProperty(TENANT + "_zhid_" + TENANT, "unknown");
        assertCode(1404, "/manageapi/app/delete", () -> APIGatewayHelper.appDelete("a", OP));
    }

    @Test
    void repliesWithoutDataWithoutABodyOrNotInJson() {
        // From here on the manage calls go to the scripted server.
        System.setProperty("xkopen.api.gcgw_host", "http://127.0.0.1:" + scripted.getAddress().getPort());
        scriptedReply = "{\"errcode\":0,\"description\":\"success\"}";
        // errcode 0 without a data field still fails, with code 0 and "data is null".
        assertEquals("data is null", assertCode(0, "/manageapi/app/packagedetail?packageId=p&applicationId=a",
                () -> APIGatewayHelper.appGetPackageDetail("p", "a")).getMsg());
        assertEquals("data is null", assertCode(0, "/manageapi/app/create", () -> APIGatewayHelper.appCreate("e", "c", null, "n", OP, null, null)).getMsg());
        assertCode(0, "/manageapi/app/subscribedpackages", () -> APIGatewayHelper.appSerchSubscribePackage("a", null, 0, 0));
        assertCode(0, "/manageapi/api/custompublish", () -> APIGatewayHelper.apiCustomPublish(Collections.singletonList(api(1, "x"))));
        seedInfo(SEED_SIGN);
        assertCode(0, "/seedapi/seedService/createTenant", () -> APIGatewayHelper.createTenant(new JSONObject()));
        // Reset drops the TENANTINFO row and the stat URL row that pointAtGateway wrote; the new
        // stat URL row sends stat calls to the scripted server too.
        DataStore.reset();
        gatewayParm("GATEWAY_STATAPI_URL", "http://127.0.0.1:" + scripted.getAddress().getPort());
        assertCode(0, "/statapi/tenant/quotaoverview", APIGatewayHelper::quotaOverview);
        // With no body at all, manage and stat calls both fail with -999.
        scriptedReply = "";
        assertCode(-999, "/manageapi/app/delete", () -> APIGatewayHelper.appDelete("a", OP));
        assertCode(-999, "/statapi/tenant/day/list", () -> APIGatewayHelper.dayList(1, 1));
        // an error page instead of a reply: a failure with the parser's reason, and the call recorded
        scriptedReply = "<html><body>502 Bad Gateway</body></html>";
        assertTrue(assertCode(-999, "/manageapi/app/delete", () -> APIGatewayHelper.appDelete("a", OP)).getCnMsg().startsWith("接口调用异常"));
        List<DynamicObject> rows = DataStore.find("xkopen_call_record", null);
        assertTrue(rows.get(rows.size() - 1).getString("reponse_result").contains("接口调用异常"));
        assertCode(-999, "/manageapi/app/packagedetail?packageId=p&applicationId=a", () -> APIGatewayHelper.appGetPackageDetail("p", "a"));
        assertCode(-999, "/statapi/tenant/day/list", () -> APIGatewayHelper.dayList(1, 1));
        assertCode(-999, "/statapi/tenant/day/billDetail?billId=%1$s", () -> APIGatewayHelper.dayBillDetail("b"));
    }

    @Test
    void secretsThatDoNotDecrypt() {
        System.setProperty("xkopen.api.gcgw_host", "http://127.0.0.1:" + scripted.getAddress().getPort());
        // The secret is encrypted with a key other than the tenant's, so the helper's decryption
        // of it must fail.
        String alien = GatewayStandIn.encrypt("secret", "AnotherTenantSecret0123456789ABC");
        scriptedReply = "{\"errcode\":0,\"data\":{\"applicationId\":\"a\",\"appSecret\":\"" + alien + "\"}}";
        assertTrue(assertCode(-1, "/manageapi/app/create", () -> APIGatewayHelper.appCreate("e", "c", null, "n", OP, null, null))
                .getCnMsg().contains("解密出错"));
        // appGenerateKey gets the same undecryptable secret but reports -1001 with no path.
        assertCode(-1001, null, () -> APIGatewayHelper.appGenerateKey("a", OP));
        scriptedReply = "{\"errcode\":0,\"data\":{\"appToken\":\"" + alien + "\",\"appSecret\":\"" + alien + "\"}}";
        // For a token the failed decryption surfaces as code 0, again with no path.
        assertTrue(assertCode(0, null, () -> APIGatewayHelper.appGenerateToken("s", "a", OP)).getMsg().contains("解密出错"));
        scriptedReply = "{\"errcode\":0,\"data\":[{\"applicationId\":\"a\",\"appSecret\":\"" + alien + "\"}]}";
        AppInfo ask = new AppInfo();
        ask.setPresetApplicationId("p");
        // The preset-app list reply fails with -1 and keeps the path.
        assertCode(-1, "/manageapi/app/createbypresetapp", () -> APIGatewayHelper.preCreateByPresetApp(Collections.singletonList(ask)));
    }

    @Test
    void missingCredentialsAndAnUnreachableGateway() throws Exception {
        // With neither property set and no local secret record, every call fails before sending,
        // with -1 for most calls and -1002 for a token.
        System.clearProperty(TENANT + "_zhid_" + TENANT);
        System.clearProperty(TENANT + "_zhmy_" + TENANT);
        assertCode(-1, "/manageapi/app/delete", () -> APIGatewayHelper.appDelete("a", OP));
        assertCode(-1, "/manageapi/app/packagedetail?packageId=p&applicationId=a", () -> APIGatewayHelper.appGetPackageDetail("p", "a"));
        assertCode(-1, "/manageapi/app/subscribeapis", () -> APIGatewayHelper.appSubscribeApisTimeout("a", OP, Collections.singletonList("x"), "subscribe", 1000));
        assertCode(-1002, "/manageapi/app/generatetoken", () -> APIGatewayHelper.appGenerateToken("s", "a", OP));
        assertEquals("本地tenantid获取失败", assertCode(-1, "/statapi/tenant/quotaoverview", APIGatewayHelper::quotaOverview).getCnMsg());
        assertCode(-1, "/statapi/tenant/day/billDetail?billId=%1$s", () -> APIGatewayHelper.dayBillDetail("b"));
        // a local record whose secret decrypts to nothing
        seedInfo(SEED_SIGN);
        DynamicObject record = new DynamicObject("xkopen_tenant_secret");
        record.set("tenantid", GW_TENANT);
        record.set("tenant_secret", GatewayStandIn.encrypt("", SEED_SIGN));
        DataStore.save(record);
        assertCode(-2, "/manageapi/app/delete", () -> APIGatewayHelper.appDelete("a", OP));
        assertCode(-2, "/manageapi/app/presetapis", () -> APIGatewayHelper.prePresetApis("a", 0, 0));

        // Restores the properties and rows cleared above before the host is pointed elsewhere.
        pointAtGateway();
        int closed;
        // Opening and closing a socket on port 0 yields a port that is free and has no listener,
        // so connections to it are refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        System.setProperty("xkopen.api.gcgw_host", "http://127.0.0.1:" + closed);
        // A refused connection fails with -999, like an unreadable reply.
        assertTrue(assertCode(-999, "/manageapi/app/create", () -> APIGatewayHelper.appCreate("e", "c", null, "n", OP, null, null))
                .getCnMsg().startsWith("接口调用异常"));
        assertCode(-999, "/manageapi/api/custompublish", () -> APIGatewayHelper.apiCustomPublishTimeout(Collections.singletonList(api(1, "x")), 500));
        assertCode(-999, "/manageapi/app/packagedetail?packageId=p&applicationId=a", () -> APIGatewayHelper.appGetPackageDetail("p", "a"));
    }

    /**
     * Fails unless the call throws KDAPIGateWayException with this code and API path; the failure
     * text adds both messages, and a null path matches only a null getApiPath(). Returns the
     * exception so callers can check its messages.
     */
    private static KDAPIGateWayException assertCode(int code, String path, Executable call) {
        KDAPIGateWayException e = assertThrows(KDAPIGateWayException.class, call);
        assertEquals(code, e.getCode(), e.getMsg() + " / " + e.getCnMsg());
        assertEquals(path, e.getApiPath());
        return e;
    }

    private static void seedInfo(String sign) {
        // The TENANTINFO value is JSON with the seed appid and sign, encrypted with EncryptUtils
        // under "xkopen".
        gatewayParm("TENANTINFO", EncryptUtils.encrypt("xkopen", "{\"appid\":\"" + SEED_APPID + "\",\"sign\":\"" + sign + "\"}"));
    }

    /**
     * Builds one custom API for publishing; for example external id 101 gives code "code101" and
     * biz path "/kapi/101".
     */
    private static JSONObject api(long externalId, String name) {
        JSONObject api = new JSONObject();
        api.put("apiExternalId", externalId);
        api.put("apiExternalCode", "code" + externalId);
        api.put("apiName", name);
        api.put("apiBizPath", "/kapi/" + externalId);
        api.put("methodType", "POST");
        return api;
    }

    private static String newApp(String externalId) throws KDAPIGateWayException {
        // Uses the external id as app code and name too, and returns only the new application id.
        return APIGatewayHelper.appCreate(externalId, externalId, null, externalId, OP, null, null).getApplicationId();
    }

    private static AppUnsubscribePackagesDto unsubscribed(String applicationId) {
        // Only the application id is set, so no ordering is requested.
        AppUnsubscribePackagesDto dto = new AppUnsubscribePackagesDto();
        dto.setApplicationId(applicationId);
        return dto;
    }

    /** The paging values in the request of the path's last call record. */
    private static void assertPaging(int pageIndex, int pageSize, String path) {
        // Matches the full URL, the gateway's base URL plus the path, so calls with the same path
        // on another host are not counted; the last row found is taken as the most recent call.
        List<DynamicObject> rows = QueryServiceHelper.query("xkopen_call_record", "request_paremter",
                new QFilter("request_url", "=", gateway.getBaseUrl() + path).toArray());
        JSONObject request = JSON.parseObject(rows.get(rows.size() - 1).getString("request_paremter"));
        assertEquals(pageIndex, request.getIntValue("pageIndex"));
        assertEquals(pageSize, request.getIntValue("pageSize"));
    }
}
