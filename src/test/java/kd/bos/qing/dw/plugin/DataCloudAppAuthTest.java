/*
 * Tests initDataCloudAppAuth of QingDwStreamDataPlugin: each test seeds some mix of a stored
 * DW3rdAppInfo record and a third_app row for K_AGENT, sets license.modeType, calls init and
 * checks the returned credentials, the stored record and the app row. setUp empties the DataStore,
 * the service's app infos and the request context. The loop tests call it again per round so that
 * rounds never see each other's rows. Every property set through prop is remembered and cleared in
 * tearDown, and a started gateway is stopped there too.
 */
package kd.bos.qing.dw.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.kingdee.bos.qing.dw.service.QingDwExternalService;
import com.kingdee.bos.qing.openapi.dw.response.DW3rdAppInfo;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.gateway.GatewayStandIn;
import kd.bos.qing.dw.plugin.model.response.DataCloudAppAuth;
import kd.bos.qing.dw.plugin.model.xk.GatewayApiTypeEnum;
import kd.bos.qing.dw.plugin.model.xk.KDAPIGateWayException;
import kd.bos.qing.dw.plugin.util.APIGatewayHelper;
import kd.bos.servicehelper.DataStore;
import kd.bos.util.PasswordEncryptUtil;

/**
 * initDataCloudAppAuth on a concrete controller, every branch in both product modes (mode 4
 * against the gateway stand-in), and one call record per gateway call.
 */
class DataCloudAppAuthTest {

    /**
     * App id of both the stored record and the third_app row; assertAuth expects it back as the
     * returned app id.
     */
    private static final String K_AGENT = "K_AGENT";

    /**
     * Keys set through prop, cleared after each test so that mode and gateway settings do not leak
     * into the next test.
     */
    private final List<String> props = new ArrayList<>();
    /**
     * Used by the tests to seed and read back the K_AGENT record; its stored app infos are cleared
     * statically in setUp.
     */
    private final QingDwExternalService dwService = new QingDwExternalService();
    /**
     * Null unless the test called startGateway, so tearDown checks it before stopping.
     */
    private GatewayStandIn gateway;

    @BeforeEach
    void setUp() {
        // Loop tests call setUp again per round; it does not touch props or the gateway, so those
        // carry over between rounds.
        DataStore.reset();
        QingDwExternalService.clearAppInfos();
        // startGateway's properties name tenant t1, and everyGatewayCallLeavesOneCallRecord
        // expects the user name tester in each call record.
        RequestContext context = new RequestContext();
        context.setTenantId("t1");
        context.setAccountId("acct1");
        context.setCurrUserId(7L);
        context.setUserName("tester");
        RequestContext.set(context);
    }

    @AfterEach
    void tearDown() {
        props.forEach(System::clearProperty);
        if (gateway != null) {
            gateway.stop();
        }
    }

    /** Starts the gateway stand-in and points tenant t1 at its tenant. */
    private void startGateway() throws Exception {
        // Port 0 lets the system pick a free port, and getBaseUrl carries the actual port into the
        // host property.
        gateway = GatewayStandIn.start(0);
        prop("xkopen.api.gcgw_host", gateway.getBaseUrl());
        prop("t1_zhid_t1", "gwtenant");
        prop("t1_zhmy_t1", GatewayStandIn.DEFAULT_TENANT_SECRET);
    }

    /**
     * Each gateway call writes one xkopen_call_record row, so the count tells how many gateway
     * calls were made.
     */
    private static List<DynamicObject> callRecords() {
        return DataStore.find("xkopen_call_record", null);
    }

    /**
     * The key is registered before it is set, so tearDown clears it even if the test fails right
     * after.
     */
    private void prop(String key, String value) {
        props.add(key);
        System.setProperty(key, value);
    }

    /**
     * Tests use 4 for the XK path; 0, or no call at all as in
     * otherModeCreatesLocalAppThenReturnsStoredValues, takes the local path with no gateway
     * identity.
     */
    private void mode(int modeType) {
        prop("license.modeType", String.valueOf(modeType));
    }

    /**
     * A new plugin object per call, so a second init can reuse only what the first one stored, not
     * state held in the plugin.
     */
    private static DataCloudAppAuth init() throws Exception {
        return new QingDwStreamDataPlugin().initDataCloudAppAuth();
    }

    /**
     * With success false the record is left unflagged, which is the state
     * recordNotFlaggedWithAppPushesStoredSecret starts from.
     */
    private void seedRecord(String secret, String identity, boolean success) {
        DW3rdAppInfo info = new DW3rdAppInfo();
        info.setAppId(K_AGENT);
        info.setAppSecret(secret);
        info.setxAcgwIdentity(identity);
        dwService.saveDW3rdAppInfo(info);
        if (success) {
            dwService.updateDW3rdAppInfoIdentitySuccess(K_AGENT, identity);
        }
    }

    /**
     * Writes an enabled app with no stored record, which is the state
     * appWithoutRecordGetsNewSecret starts from.
     */
    private static void seedApp(String identity, String accessToken) {
        DynamicObject app = new DynamicObject("third_app");
        app.set("number", K_AGENT);
        app.set("enable", "1");
        app.set("identity", identity);
        app.set("accesstoken", accessToken);
        DataStore.save(app);
    }

    private DW3rdAppInfo record() {
        return dwService.loadDw3rdAppInfo(K_AGENT).getData();
    }

    /**
     * Fails unless exactly one third_app row exists, so every test also checks that init never
     * creates a second app.
     */
    private static DynamicObject app() {
        List<DynamicObject> apps = DataStore.find("third_app", null);
        assertEquals(1, apps.size());
        return apps.get(0);
    }

    private static void assertAuth(String secret, String identity, DataCloudAppAuth auth) {
        assertEquals(K_AGENT, auth.getAppId());
        assertEquals(secret, auth.getAppSecret());
        assertEquals(identity, auth.getxAcgwIdentity());
    }

    /**
     * The record must end up flagged successful and hold exactly the secret and identity that init
     * returned.
     */
    private void assertRecord(String secret, String identity) {
        DW3rdAppInfo stored = record();
        assertTrue(stored.isSuccess());
        assertEquals(secret, stored.getAppSecret());
        assertEquals(identity, stored.getxAcgwIdentity());
    }

    @Test
    void xkModeRegistersAppOnGatewayThenReusesIt() throws Exception {
        startGateway();
        mode(4);
        prop("datacloud.kagent.gw.primarykey", "gwpreset-kagent");
        // In mode 4 the first init registers the app on the gateway; the two call records counted
        // below come from this call.
        DataCloudAppAuth first = init();
        String secret = first.getAppSecret();
        String identity = first.getxAcgwIdentity();
        assertFalse(identity == null || identity.isEmpty());
        assertAuth(secret, identity, first);
        assertRecord(secret, identity);
        DynamicObject app = app();
        assertEquals(identity, app.getString("identity"));
        assertEquals("gwpreset-kagent", app.getString("presetappid"));
        // syspwd holds the secret in encrypted form, so it is checked with matches rather than
        // equality.
        assertTrue(PasswordEncryptUtil.matches(secret, app.getString("syspwd")));
        assertEquals(2, callRecords().size());

        assertAuth(secret, identity, init());
        // No gateway call, no app update, no record change.
        assertEquals(2, callRecords().size());
        assertNull(app().get("modifytime"));
        assertRecord(secret, identity);
    }

    @Test
    void recordWithoutAppRecreatesAppWithStoredSecret() throws Exception {
        startGateway();
        // Four rounds: XK mode and the other mode, each with a record flagged successful and one
        // not flagged, none with an app row.
        for (int modeType : new int[]{4, 0}) {
            for (boolean success : new boolean[]{true, false}) {
                setUp();
                mode(modeType);
                // The gateway keeps one app per preset, so each XK round uses its own preset.
                prop("datacloud.kagent.gw.primarykey", success ? "gwpreset-kagent" : "gwpreset-report");
                // Only the XK rounds seed an old identity, and the assertions below require init
                // to return a different one.
                seedRecord("Stored-Secret-1!", modeType == 4 ? "id-old" : null, success);
                DataCloudAppAuth auth = init();
                DynamicObject app = app();
                if (modeType == 4) {
                    assertNotEquals("id-old", auth.getxAcgwIdentity());
                    assertEquals(app.getString("identity"), auth.getxAcgwIdentity());
                    assertTrue(PasswordEncryptUtil.matches("Stored-Secret-1!", app.getString("syspwd")));
                } else {
                    // Outside XK mode the stored secret goes into accesstoken as is.
                    assertEquals("Stored-Secret-1!", app.getString("accesstoken"));
                }
                String identity = modeType == 4 ? auth.getxAcgwIdentity() : null;
                assertAuth("Stored-Secret-1!", identity, auth);
                assertRecord("Stored-Secret-1!", identity);
            }
        }
    }

    @Test
    void everyGatewayCallLeavesOneCallRecord() throws Exception {
        startGateway();
        // One successful call must give exactly one record holding the full URL, the operation
        // name, the context user and status true.
        APIGatewayHelper.preSetapplist("", 10, 1);
        assertEquals(1, callRecords().size());
        DynamicObject ok = callRecords().get(0);
        assertEquals(gateway.getBaseUrl() + GatewayApiTypeEnum.ACGW_APP_PRESETAPPLIST.getPath(), ok.getString("request_url"));
        assertEquals(GatewayApiTypeEnum.ACGW_APP_PRESETAPPLIST.getName(), ok.getString("opname"));
        assertEquals("tester", ok.getString("username"));
        assertEquals(Boolean.TRUE, ok.get("status"));

        // A call the gateway refuses (wrong tenant secret) is recorded too, as failed.
        prop("t1_zhmy_t1", "WrongTenantSecret0123456789ABCDE");
        // The refused call adds a second record instead of replacing the first; anyMatch finds it
        // by status false.
        assertThrows(KDAPIGateWayException.class, () -> APIGatewayHelper.preSetapplist("", 10, 1));
        assertEquals(2, callRecords().size());
        assertTrue(callRecords().stream().anyMatch(r -> Boolean.FALSE.equals(r.get("status"))));
    }

    @Test
    void otherModeCreatesLocalAppThenReturnsStoredValues() throws Exception {
        // With no mode and no gateway, init creates the local app and the record itself.
        DataCloudAppAuth first = init();
        String secret = first.getAppSecret();
        assertAuth(secret, null, first);
        assertRecord(secret, null);
        DynamicObject app = app();
        assertEquals(secret, app.getString("accesstoken"));
        assertNull(app.get("identity"));

        // The short pause makes any rewrite of the app show up as a different modifytime.
        Thread.sleep(5);
        assertAuth(secret, null, init());
        // Neither the app nor the record was written again.
        assertEquals(app.get("modifytime"), app().get("modifytime"));
        assertRecord(secret, null);
    }

    @Test
    void appWithoutRecordGetsNewSecret() throws Exception {
        // In both modes an app with no record gets a fresh secret instead of keeping its token; in
        // mode 4 its identity is kept.
        for (int modeType : new int[]{4, 0}) {
            setUp();
            mode(modeType);
            seedApp("id-app", "old-token");
            DataCloudAppAuth auth = init();
            String identity = modeType == 4 ? "id-app" : null;
            assertNotEquals("old-token", auth.getAppSecret());
            assertAuth(auth.getAppSecret(), identity, auth);
            assertRecord(auth.getAppSecret(), identity);
            assertEquals(auth.getAppSecret(), app().getString("accesstoken"));
        }
    }

    @Test
    void recordNotFlaggedWithAppPushesStoredSecret() throws Exception {
        for (int modeType : new int[]{4, 0}) {
            setUp();
            mode(modeType);
            seedRecord("Stored-Secret-1!", null, false);
            seedApp("id-app", "old-token");
            String identity = modeType == 4 ? "id-app" : null;
            assertAuth("Stored-Secret-1!", identity, init());
            assertRecord("Stored-Secret-1!", identity);
            assertEquals("Stored-Secret-1!", app().getString("accesstoken"));
        }
    }

    @Test
    void changedGatewayIdentityIsRecordedAndSecretPushed() throws Exception {
        // The app's identity differs from the stored one; init must return the app's identity,
        // store it, and push the stored secret to the app.
        mode(4);
        seedRecord("Stored-Secret-1!", "id-old", true);
        seedApp("id-new", "old-token");
        assertAuth("Stored-Secret-1!", "id-new", init());
        assertRecord("Stored-Secret-1!", "id-new");
        assertEquals("Stored-Secret-1!", app().getString("accesstoken"));
    }
}
