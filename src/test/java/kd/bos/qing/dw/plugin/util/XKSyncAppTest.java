/*
 * Checks XKUtil.activateExternalApp from start to finish. A successful activation must return a
 * non-empty identity and write matching rows to third_app and xkopenthird_appsplit. That identity
 * must be readable again by app number, and the stored secret must still obtain a gateway token.
 * The refusal test runs its bad activations in order against one data store, and each must throw
 * KdXkSyncAppException. The K_ONE activation sets up the duplicate preset that K_TWO must hit, and
 * the tenant secret is changed only after every other call.
 */
package kd.bos.qing.dw.plugin.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.openapi.common.util.EncryptUtil;
import kd.bos.orm.query.QFilter;
import kd.bos.qing.dw.plugin.model.xk.KdXkSyncAppException;
import kd.bos.servicehelper.DataStore;
import kd.bos.servicehelper.QueryServiceHelper;

class XKSyncAppTest extends GatewayTestBase {

    @Test
    void activateExternalAppRegistersThePresetAppAndStoresItsToken() throws Exception {
        // generatePwCode gives a key that activation accepts, unlike the hand-written keys refused
        // in syncAppRefusals.
        String identity = XKUtil.activateExternalApp("K_AGENT", EncryptUtil.generatePwCode(), "gwpreset-kagent", "小K智能体", "数据云取数");

        assertFalse(identity.isEmpty());
        // The row is found by the app number passed to activation; its gateway app id is what the
        // token request below uses.
        DynamicObject app = QueryServiceHelper.queryOne("third_app", "*", new QFilter("number", "=", "K_AGENT").toArray());
        assertEquals(identity, app.getString("identity"));
        assertNotNull(app.getString("gatewayappid"));
        // The split row shares the third_app row's id, so both must agree on identity and secret.
        DynamicObject split = QueryServiceHelper.queryOne("xkopenthird_appsplit", "*", new QFilter("id", "=", app.get("id")).toArray());
        assertEquals(identity, split.getString("identity"));
        assertEquals(app.getString("appsecret"), split.getString("appsecret"));
        assertEquals(identity, XKUtil.findExternalIdentity("K_AGENT"));
        // the stored secret is the gateway's current one: a token signed with it is granted
        Tuple<String, String> next = APIGatewayHelper.appGenerateToken(app.getString("appsecret"), app.getString("gatewayappid"), "tester");
        // A non-null first item means the gateway granted a token for this app id and user.
        assertNotNull(next.item1);
    }

    @Test
    void syncAppRefusals() throws Exception {
        // Every call here shares one valid secret, so each refusal comes from the argument that
        // differs.
        String secret = EncryptUtil.generatePwCode();
        assertRefused("“presetApplicationId”为空", () -> XKUtil.activateExternalApp("K_R", secret, "", "n", "d"));
        assertRefused("“discription”为空", () -> XKUtil.activateExternalApp("K_R", secret, "preset-r", "n", null));
        // Both keys must be refused: a 20-character key of lower-case letters and digits only, and
        // a 4-character key that mixes cases, a digit and a symbol.
        assertRefused("“AccessToken”认证密钥不符合", () -> XKUtil.activateExternalApp("K_R", "abcdefghijklmnop1234", "preset-r", "n", "d"));
        assertRefused("“AccessToken”认证密钥不符合", () -> XKUtil.activateExternalApp("K_R", "Ab1!", "preset-r", "n", "d"));

        // A bare third_app row saved directly is enough for activating that number to be refused
        // as existing.
        DynamicObject existing = new DynamicObject("third_app");
        existing.set("number", "K_THERE");
        DataStore.save(existing);
        assertRefused("应用编码“K_THERE”已经存在", () -> XKUtil.activateExternalApp("K_THERE", secret, "preset-r", "n", "d"));

        // a preset the gateway does not hold, such as the code's default when the setting is missing
        assertRefused("调用“/manageapi/app/createbypresetapp”发送错误，错误原因：预置应用不存在",
                () -> XKUtil.activateExternalApp("K_R", secret, "YOUR_GW_PRIMARY_KEY", "n", "d"));

        // the gateway already has this preset registered for another app (error 4656): nothing is saved
        XKUtil.activateExternalApp("K_ONE", secret, "gwpreset-report", "n", "d");
        // K_ONE has just taken gwpreset-report, so K_TWO asking for the same preset is refused.
        assertRefused("网关存在相同“编码”且已注册的第三方应用", () -> XKUtil.activateExternalApp("K_TWO", secret, "gwpreset-report", "n", "d"));
        // A refused app has no stored identity; the lookup gives an empty string, not null.
        assertEquals("", XKUtil.findExternalIdentity("K_TWO"));

        // a header signed with another tenant secret
        System.setProperty(TENANT + "_zhmy_" + TENANT, "AnotherTenantSecret0123456789ABC");
        // All calls above ran before the tenant secret changed, so only this one expects a
        // signature failure.
        assertRefused("签名校验失败", () -> XKUtil.activateExternalApp("K_THREE", secret, "preset-three", "n", "d"));
        // The refused activation must leave no third_app row behind.
        assertNull(QueryServiceHelper.queryOne("third_app", "id", new QFilter("number", "=", "K_THREE").toArray()));
    }

    /**
     * Only the start of the message is compared, so extra detail after the expected text still
     * passes; on a mismatch the full message is reported.
     */
    private static void assertRefused(String message, Executable call) {
        KdXkSyncAppException e = assertThrows(KdXkSyncAppException.class, call);
        assertTrue(e.getMessage().startsWith(message), e.getMessage());
    }
}
