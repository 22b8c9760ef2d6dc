/*
 * Checks how HeaderManager builds the signed gateway headers and how AESUtil.decrypt16 handles
 * good and broken ciphertext, using the base class's tenant properties. The sign is checked
 * against a fixed value once and then recomputed with v1Sign from each header's own timestamp and
 * nonce, since those change per call.
 */
package kd.bos.qing.dw.plugin.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Base64;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.exception.KDException;
import kd.bos.gateway.GatewayStandIn;
import kd.bos.util.EncryptUtils;

class HeaderAesTest extends GatewayTestBase {

    @Test
    void signsAndHeaders() throws Exception {
        // HMAC-SHA256 of "1000ab" keyed with "key", Base64
        assertEquals("RW2QOHayEgyTEvLr1nYwvV0WZSXUpLvhnOiomVvT9jo=", HeaderManager.v1Sign("key", "1000", "ab"));
        Map<String, String> header = HeaderManager.createRequestHeader("acct", "1000", "ab", "biz", "tenant", "key");
        // Seven headers in all; the account header is the only one that is dropped when blank.
        assertEquals(7, header.size());
        assertEquals("RW2QOHayEgyTEvLr1nYwvV0WZSXUpLvhnOiomVvT9jo=", header.get("x-acgw-sign"));
        assertEquals("biz", header.get("x-acgw-id"));
        assertEquals("tenant", header.get("x-acgw-idtype"));
        assertEquals("acct", header.get("x-acgw-accountid"));
        assertEquals("1000", header.get("x-acgw-timestamp"));
        assertEquals("ab", header.get("x-acgw-nonce"));
        assertFalse(HeaderManager.createRequestHeader("", "1000", "ab", "biz", "tenant", "key").containsKey("x-acgw-accountid"));
        // A blank business id, a null id type or a blank key makes the whole header null instead
        // of partial.
        assertNull(HeaderManager.createRequestHeader("acct", "1000", "ab", "", "tenant", "key"));
        assertNull(HeaderManager.createRequestHeader("acct", "1000", "ab", "biz", null, "key"));
        assertNull(HeaderManager.createRequestHeader("acct", "1000", "ab", "biz", "tenant", ""));

        // the current tenant's header, from its properties
        Map<String, String> current = HeaderManager.createRequestHeader("acct1");
        assertEquals(GW_TENANT, current.get("x-acgw-id"));
        // The nonce is generated, 32 characters long, so the sign can only be checked against the
        // header's own timestamp and nonce.
        assertEquals(32, current.get("x-acgw-nonce").length());
        assertEquals(HeaderManager.v1Sign(GW_SECRET, current.get("x-acgw-timestamp"), current.get("x-acgw-nonce")), current.get("x-acgw-sign"));

        // the seed header, from the TENANTINFO row
        assertNull(HeaderManager.createTenantRequestHeader());
        gatewayParm("TENANTINFO", EncryptUtils.encrypt("xkopen", "{\"appid\":\"seed1\",\"sign\":\"s3\"}"));
        Map<String, String> seed = HeaderManager.createTenantRequestHeader();
        assertEquals("seed1", seed.get("x-acgw-appid"));
        assertEquals(HeaderManager.v1Sign("s3", seed.get("x-acgw-timestamp"), seed.get("x-acgw-nonce")), seed.get("x-acgw-sign"));
    }

    @Test
    void decrypt16() throws Exception {
        String value = GatewayStandIn.encrypt("appsecret 密钥", GW_SECRET);
        assertEquals("appsecret 密钥", AESUtil.decrypt16(value, GW_SECRET));
        byte[] tampered = Base64.getDecoder().decode(value);
        // Flipping one bit in byte 20 of the decoded value must make decryption fail rather than
        // return altered text.
        tampered[20] ^= 1;
        assertThrows(KDException.class, () -> AESUtil.decrypt16(Base64.getEncoder().encodeToString(tampered), GW_SECRET));
        assertThrows(KDException.class, () -> AESUtil.decrypt16(value, "AnotherTenantSecret0123456789ABC"));
        assertThrows(KDException.class, () -> AESUtil.decrypt16(value, null));
        // "AAAA" is valid Base64 but decodes to only three bytes, and that too must throw
        // KDException.
        assertThrows(KDException.class, () -> AESUtil.decrypt16("AAAA", GW_SECRET));
    }
}
