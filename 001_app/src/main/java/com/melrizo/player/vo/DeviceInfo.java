package com.melrizo.player.vo;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Body of updateDeviceInfo. It is sent in part (only the intervals, or only the volume), so the
 * fields are boxed: unset ones stay null and Gson leaves them out of the JSON.
 */
public class DeviceInfo {
    public String localAppVersion;
    public String timezone;
    public String serialNo;
    public Boolean isVolumeFixed;
    public Boolean isPowerDisable;
    public Long usedStorage;
    public Long availableStorage;
    public Long totalMem;
    public String typeBuild;
    public String browser;
    public String browserVersion;
    public String deviceTime;
    public String macAddress;
    public Integer pollingInterval;
    public Integer heartbeatInterval;
    public Integer volume;
    public Integer apiTimeout;
    public Integer apiRetry;
    public Integer delay;

    /** The signed parameters: the body's fields as strings, null ones left out. */
    public Map<String, String> toMap() {
        // Every field has a put here; a new field needs one too to be among the signed parameters.
        Map<String, String> map = new HashMap<>();
        put(map, "localAppVersion", localAppVersion);
        put(map, "timezone", timezone);
        put(map, "serialNo", serialNo);
        put(map, "isVolumeFixed", isVolumeFixed);
        put(map, "isPowerDisable", isPowerDisable);
        put(map, "usedStorage", usedStorage);
        put(map, "availableStorage", availableStorage);
        put(map, "totalMem", totalMem);
        put(map, "typeBuild", typeBuild);
        put(map, "browser", browser);
        put(map, "browserVersion", browserVersion);
        put(map, "deviceTime", deviceTime);
        put(map, "macAddress", macAddress);
        put(map, "pollingInterval", pollingInterval);
        put(map, "heartbeatInterval", heartbeatInterval);
        put(map, "apiTimeout", apiTimeout);
        put(map, "apiRetry", apiRetry);
        put(map, "delay", delay);
        put(map, "volume", volume);
        return map;
    }

    private static void put(Map<String, String> map, String key, Object value) {
        // Nulls are left out; other values become strings, e.g. volume 50 becomes "50" and
        // isVolumeFixed true becomes "true".
        if (value != null) map.put(key, String.valueOf(value));
    }

    /** The body as sent over the socket: the same JSON as the REST body. */
    public JSONObject toJSONObject() throws JSONException {
        // Gson leaves nulls out by default, so a partly filled body carries only its set fields
        // here too.
        return new JSONObject(new Gson().toJson(this));
    }
}
