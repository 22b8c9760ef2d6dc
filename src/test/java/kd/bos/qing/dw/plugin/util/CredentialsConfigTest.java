/*
 * Checks how HeaderManager, GatewayUtil and ConfigUtil read tenant credentials and environment
 * flags from system properties, gateway parameter rows and DataStore records, and how
 * CallRecordUtil cuts a call record before saving it. Each test starts with an empty DataStore and
 * a request context for tenant t1, account acct1 and user 7. System properties set through prop()
 * are remembered and cleared after each test, so property-driven branches do not leak between
 * tests. Failed lookups are compared by the numeric code of KDAPIGateWayException.
 */
package kd.bos.qing.dw.plugin.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.FormView;
import kd.bos.form.ShowType;
import kd.bos.gateway.GatewayStandIn;
import kd.bos.orm.query.QFilter;
import kd.bos.qing.dw.plugin.model.xk.KDAPIGateWayException;
import kd.bos.servicehelper.DataStore;
import kd.bos.util.EncryptUtils;

/**
 * Tenant credentials and the register flow, the call record cut rule and the environment checks.
 */
class CredentialsConfigTest {

    /**
     * Holds the keys set during the current test, which tearDown clears.
     */
    private final List<String> props = new ArrayList<>();

    @BeforeEach
    void setUp() {
        // Empties the stored rows, so each test builds its own gateway parameters, secrets and
        // countries.
        DataStore.reset();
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
    }

    private void prop(String key, String value) {
        props.add(key);
        System.setProperty(key, value);
    }

    /**
     * Saves one row of the entity from alternating field/value pairs; an odd count fails at
     * pairs[i + 1].
     */
    private static DynamicObject row(String entity, String... pairs) {
        DynamicObject row = new DynamicObject(entity);
        for (int i = 0; i < pairs.length; i += 2) {
            row.set(pairs[i], pairs[i + 1]);
        }
        DataStore.save(row);
        return row;
    }

    /**
     * Deletes every row of the entity, since a null filter matches all of them here.
     */
    private static void clear(String entity) {
        for (DynamicObject row : DataStore.find(entity, null)) {
            DataStore.delete(entity, row.getPkValue());
        }
    }

    /**
     * Replaces any earlier register-country row, so only the newest country number is seen; the
     * country is a nested object that holds just its number.
     */
    private static void registerCountry(String countryNumber) {
        DynamicObject country = new DynamicObject("bd_country");
        country.set("number", countryNumber);
        clear("xkopen_registercountry");
        DynamicObject row = new DynamicObject("xkopen_registercountry");
        row.set("number", "REGISTERCOUNTRY");
        row.set("country", country);
        DataStore.save(row);
    }

    /**
     * Builds the encrypted value that a TENANTINFO gateway parameter holds; its sign is what opens
     * a stored secret.
     */
    private static String tenantInfo(String sign) {
        return EncryptUtils.encrypt("xkopen", "{\"appid\":\"seed-app\",\"sign\":\"" + sign + "\"}");
    }

    /**
     * Returns the code of the expected KDAPIGateWayException; the test fails if the call throws
     * nothing or throws another type.
     */
    private static int code(ThrowingCall call) {
        return assertThrows(KDAPIGateWayException.class, call::run).getCode();
    }

    private interface ThrowingCall {
        void run() throws Exception;
    }

    @Test
    void credentialsFromTenantPropertiesUnlessMcOpen() throws Exception {
        // With both tenant properties set, HeaderManager returns their values directly.
        prop("t1_zhid_t1", "biz-1");
        prop("t1_zhmy_t1", "secret-1");
        assertEquals("biz-1", HeaderManager.getBusinessID());
        assertEquals("secret-1", HeaderManager.getTenantSecret());

        // Only an exact TRUE switches the properties off.
        GatewayTestBase.gatewayParm("MCOPEN", "true");
        assertEquals("secret-1", HeaderManager.getTenantSecret());
        clear(HeaderManager.OPENAPI_GATEWAYPARM);
        // The check is case-sensitive: "true" leaves the properties in use, while "TRUE" turns
        // them off.
        GatewayTestBase.gatewayParm("MCOPEN", "TRUE");
        // With no local record either, both lookups fail with their own codes.
        assertEquals(2001, code(HeaderManager::getBusinessID));
        assertEquals(1001, code(HeaderManager::getTenantSecret));
    }

    @Test
    void credentialsFromLocalEncryptedRecord() throws Exception {
        String localSign = "0123456789abcdef";
        String globalSign = "abcdefghijklmnopqrstuvwx";
        // The secret is stored encrypted with the local sign, but the record alone is not enough
        // to read it.
        row(HeaderManager.XKOPEN_TENANT_SECRET, "tenantid", "biz-local", "tenant_secret", GatewayStandIn.encrypt("tenant-secret-9", localSign));
        // A stored secret whose sign row is missing.
        assertEquals(1002, code(HeaderManager::getTenantSecret));
        GatewayTestBase.gatewayParm("TENANTINFO", tenantInfo(localSign));
        // With the matching TENANTINFO row, both the business id and the decrypted secret come
        // from the local record.
        assertEquals("biz-local", HeaderManager.getBusinessID());
        assertEquals("tenant-secret-9", HeaderManager.getTenantSecret());

        // Registered abroad: the global row is read instead, and a sign that does not open the secret fails.
        registerCountry("086");
        GatewayTestBase.gatewayParm("TENANTINFO_GLOBAL", tenantInfo(globalSign));
        // The secret, still encrypted with the local sign, is now opened with the global sign and
        // fails with 1003; encrypting it again with the global sign makes the lookup succeed.
        assertEquals(1003, code(HeaderManager::getTenantSecret));
        clear(HeaderManager.XKOPEN_TENANT_SECRET);
        row(HeaderManager.XKOPEN_TENANT_SECRET, "tenantid", "biz-local", "tenant_secret", GatewayStandIn.encrypt("tenant-secret-g", globalSign));
        assertEquals("tenant-secret-g", HeaderManager.getTenantSecret());
    }

    @Test
    void seedTenantRegisterFlowOpensFormOnlyWithoutCredentials() {
        FormView view = new FormView("page1", new FormShowParameter());
        // With no tenant credentials, the flow opens the register form modally in the given view.
        HeaderManager.doSeedTenantRegisterFlow(view);
        assertEquals(1, view.getShownForms().size());
        assertEquals("xkopen_tenant_register", view.getShownForms().get(0).getFormId());
        assertEquals(ShowType.Modal, view.getShownForms().get(0).getOpenStyle().getShowType());

        prop("t1_zhid_t1", "biz-1");
        prop("t1_zhmy_t1", "secret-1");
        FormView registered = new FormView("page2", new FormShowParameter());
        HeaderManager.doSeedTenantRegisterFlow(registered);
        assertTrue(registered.getShownForms().isEmpty());
    }

    @Test
    void globalGatewayFromMcPropertiesOrRegisterCountry() {
        // Neither an empty store nor country 001 counts as global, but 086 does.
        assertFalse(GatewayUtil.isGlobalGateway());
        registerCountry("001");
        assertFalse(GatewayUtil.isGlobalGateway());
        registerCountry("086");
        assertTrue(GatewayUtil.isGlobalGateway());

        // With both tenant properties set, the deployment version decides and the country is not read.
        prop("t1_zhid_t1", "biz-1");
        prop("t1_zhmy_t1", "secret-1");
        // Country 086 is still stored, yet the result is false; license.globalDeploy then makes it
        // true even with country 001.
        assertFalse(GatewayUtil.isGlobalGateway());
        prop("license.globalDeploy", "true");
        registerCountry("001");
        assertTrue(GatewayUtil.isGlobalGateway());
    }

    @Test
    void noExternalNetFromSysParamOrClosedGatewayAbroad() {
        // A closed global gateway alone does not count; it takes effect only together with
        // license.globalDeploy.
        assertFalse(ConfigUtil.isNoExternalNet());
        GatewayTestBase.gatewayParm("ISGLOBALGATEWAYCLOSE", "TRUE");
        assertFalse(ConfigUtil.isNoExternalNet());
        prop("license.globalDeploy", "true");
        assertTrue(ConfigUtil.isNoExternalNet());

        // Removing the gateway row turns the flag off again, and the sysparam.is_noexternalnet
        // property turns it on without that row.
        clear(HeaderManager.OPENAPI_GATEWAYPARM);
        assertFalse(ConfigUtil.isNoExternalNet());
        prop("sysparam.is_noexternalnet", "TRUE");
        assertTrue(ConfigUtil.isNoExternalNet());
    }

    @Test
    void privateCloudSystemParamAndCache() {
        // The test is skipped where the environment already sets K8S_NAME, since the false
        // assertion would fail there; the check also reads a K8S_NAME system property.
        assumeTrue(System.getenv("K8S_NAME") == null || System.getenv("K8S_NAME").isEmpty());
        assertFalse(ConfigUtil.isPrivateCloud());
        prop("K8S_NAME", "cluster-a");
        assertTrue(ConfigUtil.isPrivateCloud());

        // getSystemParam reads the key under a "sysparam." prefixed property and falls back to the
        // given default.
        assertEquals("dflt", ConfigUtil.getSystemParam("cred_test_key", "dflt"));
        prop("sysparam.cred_test_key", "v1");
        assertEquals("v1", ConfigUtil.getSystemParam("cred_test_key", "dflt"));

        // Repeated calls return the same cache instance, which differs from a cache obtained under
        // another name.
        assertSame(ConfigUtil.getRediscache(), ConfigUtil.getRediscache());
        assertNotSame(ConfigUtil.getRediscache(), kd.bos.cache.CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache("other"));
    }

    @Test
    void callRecordCutsValuesOverTheCap() {
        Map<String, Object> record = new HashMap<>();
        // Traced: a 501-character url is saved as 499 characters, a 513-character header as 511
        // and a 51-character opname as 49. The 1000-character parameter, the 2000-character result
        // and the 50-character username are saved whole.
        record.put("request_url", repeat('u', 501));
        record.put("request_paremter", repeat('p', 1000));
        record.put("request_header", repeat('h', 513));
        record.put("reponse_result", repeat('r', 2000));
        record.put("opname", repeat('o', 51));
        record.put("username", repeat('n', 50));
        record.put("status", Boolean.TRUE);
        CallRecordUtil.getRecord(record);

        // A filter on any non-null id finds every saved call record.
        List<DynamicObject> rows = DataStore.find("xkopen_call_record", new QFilter("id", "!=", null).toArray());
        assertEquals(1, rows.size());
        DynamicObject saved = rows.get(0);
        assertEquals(499, saved.getString("request_url").length());
        assertEquals(1000, saved.getString("request_paremter").length());
        assertEquals(511, saved.getString("request_header").length());
        assertEquals(2000, saved.getString("reponse_result").length());
        assertEquals(49, saved.getString("opname").length());
        assertEquals(50, saved.getString("username").length());
        assertEquals(Boolean.TRUE, saved.get("status"));

        // opname is required: without it nothing is saved.
        record.remove("opname");
        assertThrows(NullPointerException.class, () -> CallRecordUtil.getRecord(record));
        // The count is still the 1 left by the first call.
        assertEquals(1, DataStore.find("xkopen_call_record", null).size());
    }

    private static String repeat(char c, int n) {
        char[] chars = new char[n];
        Arrays.fill(chars, c);
        return new String(chars);
    }
}
