/*
 * Starts one GatewayStandIn per test class and, before each test, empties DataStore and sets the
 * RequestContext and the settings that point the helpers at it. The two per-tenant property keys
 * are built from TENANT on both sides, and clearProperties removes exactly what pointAtGateway
 * set, so tests in the same JVM do not see each other's properties, context or rows.
 */
package kd.bos.qing.dw.plugin.util;

import java.io.IOException;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.gateway.GatewayStandIn;
import kd.bos.servicehelper.DataStore;

/**
 * Starts the gateway stand-in for the test class and points the project at it: the gateway host
 * property, the tenant's gateway id and secret properties and the stat URL row.
 */
abstract class GatewayTestBase {
    static final String TENANT = "gwtest";
    static final String GW_TENANT = "gwtenant";
    static final String GW_SECRET = GatewayStandIn.DEFAULT_TENANT_SECRET;
    static final String SEED_APPID = "gwseedapp";
    static final String SEED_SIGN = GatewayStandIn.DEFAULT_SEED_SIGN;
    /**
     * Static so every test in a class, and subclasses' helpers, reach the same running gateway and
     * its base URL.
     */
    static GatewayStandIn gateway;

    @BeforeAll
    static void startGateway() throws IOException {
        gateway = GatewayStandIn.start(0);
    }

    @AfterAll
    static void stopGateway() {
        gateway.stop();
    }

    @BeforeEach
    void pointAtGateway() {
        // Reset first so each test starts with only the stat URL row written below.
        DataStore.reset();
        RequestContext context = new RequestContext();
        context.setTenantId(TENANT);
        context.setAccountId("acct1");
        context.setCurrUserId(7L);
        context.setUserName("tester");
        RequestContext.set(context);
        System.setProperty("xkopen.api.gcgw_host", gateway.getBaseUrl());
        // The keys embed the tenant id twice, here "gwtest_zhid_gwtest" for the gateway tenant id
        // and "gwtest_zhmy_gwtest" for its secret.
        System.setProperty(TENANT + "_zhid_" + TENANT, GW_TENANT);
        System.setProperty(TENANT + "_zhmy_" + TENANT, GW_SECRET);
        gatewayParm("GATEWAY_STATAPI_URL", gateway.getBaseUrl());
    }

    @AfterEach
    void clearProperties() {
        System.clearProperty("xkopen.api.gcgw_host");
        System.clearProperty(TENANT + "_zhid_" + TENANT);
        System.clearProperty(TENANT + "_zhmy_" + TENANT);
        RequestContext.set(null);
        DataStore.reset();
    }

    static void gatewayParm(String number, String value) {
        // Rows of openapi_gatewayparm are keyed by number; TENANTINFO and GATEWAY_STATAPI_URL are
        // the numbers the tests write.
        DynamicObject row = new DynamicObject("openapi_gatewayparm");
        row.set("number", number);
        row.set("parmvalue", value);
        DataStore.save(row);
    }
}
