/*
 * Recomputes the expected signature on its own with HmacSHA256 and compares it with
 * SignatureUtil.sign. An Expires value of now plus 300 s is added to the parameters, which are
 * then sorted by key and joined as key=value with &. A null value becomes empty, and the HMAC
 * under the secret is written as lowercase hex.
 */
package com.melrizo.player.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.melrizo.player.vo.ApiSecure;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

public class SignatureUtilTest {

    private static String hmacHex(String secret, String text) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        StringBuilder hex = new StringBuilder();
        // %02x keeps leading zeros, so every byte becomes exactly two lowercase hex digits.
        for (byte b : mac.doFinal(text.getBytes(StandardCharsets.UTF_8))) hex.append(String.format("%02x", b));
        return hex.toString();
    }

    @Test
    public void signsSortedParamsAndExpiresWithTheSecret() throws Exception {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("UUID", "dev-1");
        params.put("Name", "/api/v5.0/registerDevice/x");
        params.put("serialNo", null);
        long now = System.currentTimeMillis() / 1000;

        ApiSecure secure = SignatureUtil.sign("key-1", "secret-1", params);

        assertEquals("key-1", secure.accessKeyId);
        // One second of slack, since the clock can tick between reading now and signing.
        assertTrue(secure.expires >= now + 300 && secure.expires <= now + 301);
        // Keys sort by char code, upper case first: Expires, Name, UUID, then serialNo; the null
        // serialNo contributes an empty value.
        String text = "Expires=" + secure.expires + "&Name=/api/v5.0/registerDevice/x&UUID=dev-1&serialNo=";
        assertEquals(hmacHex("secret-1", text), secure.signature);
        // The caller's map is not changed.
        assertEquals(3, params.size());
    }
}
