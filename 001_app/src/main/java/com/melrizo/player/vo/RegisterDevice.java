package com.melrizo.player.vo;

import java.util.HashMap;
import java.util.Map;

/**
 * Body of registerDevice. Unset fields stay null, so Gson leaves them out of the JSON.
 */
public class RegisterDevice {
    public String browser;
    public String browserVersion;
    public String secret;
    public String UUID;
    public String typeBuild;
    public String timezone;
    public String deviceTime;
    public String serialNo;

    /** The signed parameters: the body's fields, null ones left out. */
    public Map<String, String> toMap() {
        // Only non-null fields go in, so the signed map has the same keys as the JSON Gson writes.
        Map<String, String> map = new HashMap<>();
        put(map, "browser", browser);
        put(map, "browserVersion", browserVersion);
        put(map, "secret", secret);
        put(map, "UUID", UUID);
        put(map, "typeBuild", typeBuild);
        put(map, "timezone", timezone);
        put(map, "deviceTime", deviceTime);
        put(map, "serialNo", serialNo);
        return map;
    }

    private static void put(Map<String, String> map, String key, String value) {
        // An empty string is still put; only null keeps a key out of the signature.
        if (value != null) map.put(key, value);
    }
}
