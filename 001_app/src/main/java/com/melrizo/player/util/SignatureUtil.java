package com.melrizo.player.util;

import com.melrizo.player.vo.ApiSecure;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Request signing: the signature is HMAC-SHA256, keyed with the secret, over the parameters and
 * Expires sorted by name and joined as "k1=v1&k2=v2" (a null value counts as empty). It is sent in
 * lower-case hex. Expires is in epoch seconds, VALIDITY_SECONDS after signing.
 */
public final class SignatureUtil {
    static final long VALIDITY_SECONDS = 300;

    private SignatureUtil() {
    }

    public static ApiSecure sign(String key, String secret, Map<String, String> params) {
        // Epoch seconds plus the validity. A signing at 1,700,000,000 s gives Expires
        // 1,700,000,300.
        long expires = System.currentTimeMillis() / 1000 + VALIDITY_SECONDS;
        // TreeMap sorts names in case-sensitive String order, so upper case comes before lower. A
        // null name in params throws here.
        Map<String, String> sorted = new TreeMap<>(params);
        // Expires is signed too, so it can't change without breaking the signature. A params entry
        // named Expires is replaced.
        sorted.put("Expires", String.valueOf(expires));
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> entry : sorted.entrySet()) {
            if (text.length() > 0) text.append('&');
            text.append(entry.getKey()).append('=');
            if (entry.getValue() != null) text.append(entry.getValue());
        }

        ApiSecure secure = new ApiSecure();
        secure.accessKeyId = key;
        secure.expires = expires;
        secure.signature = hmacSha256Hex(secret, text.toString());
        return secure;
    }

    /** The url with AccessKeyId, Expires and Signature added, signed over Name=url with the app's access key pair; the two flags are not used. */
    public static String signUrl(String url, boolean thumbnail, boolean download) throws Exception {
        return signed(url, java.util.Collections.singletonMap("Name", url));
    }

    /** The url signed for the device uuid; "" when it can't be signed (e.g. no keys are set). */
    public static String signUrl(String url, String uuid) {
        Map<String, String> params = new java.util.HashMap<>();
        params.put("Name", url);
        params.put("UUID", uuid);
        try {
            return signed(url, params);
        } catch (Exception e) {
            // Any failure, including a missing key pair, gives an empty string rather than an
            // unsigned url.
            return "";
        }
    }

    private static String signed(String url, Map<String, String> params) throws Exception {
        ApiSecure s = sign(com.melrizo.player.App.getInstance().accessKeyId(), com.melrizo.player.App.getInstance().secretAccessKey(), params);
        // Only the access key is URL-encoded; Expires is digits and the signature lower-case hex.
        // The url goes in as it is.
        return url + (url.contains("?") ? "&" : "?") + "AccessKeyId=" + java.net.URLEncoder.encode(s.accessKeyId == null ? "" : s.accessKeyId, "UTF-8")
                + "&Expires=" + s.expires + "&Signature=" + s.signature;
    }

    private static String hmacSha256Hex(String secret, String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            byte[] digest = mac.doFinal(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // Two hex digits per byte, high nibble first; the masks drop the sign bits, so
                // byte -1 gives "ff".
                hex.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return hex.toString();
        } catch (GeneralSecurityException e) {
            // Checked failures become unchecked; signUrl(url, uuid) turns them into "".
            throw new IllegalStateException(e);
        }
    }
}
