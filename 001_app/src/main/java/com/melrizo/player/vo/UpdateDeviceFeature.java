package com.melrizo.player.vo;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Body of updateDeviceFeature. Each caller sets one switch; the others stay null and Gson leaves
 * them out of the JSON.
 */
public class UpdateDeviceFeature {
    /**
     * Boxed Booleans, so an unset switch is null and left out, unlike a primitive false.
     */
    public Boolean isDisableAutoUpdate;
    public Boolean isDownloadingStatusDisabled;
    public Boolean isDisplayOfflineIndicator;

    /** The signed parameters: the set switches as "true"/"false". */
    public Map<String, String> toMap() {
        Map<String, String> map = new HashMap<>();
        // Each set switch becomes "true" or "false"; unset ones stay absent, as in the JSON.
        if (isDisableAutoUpdate != null) map.put("isDisableAutoUpdate", String.valueOf(isDisableAutoUpdate));
        if (isDownloadingStatusDisabled != null) map.put("isDownloadingStatusDisabled", String.valueOf(isDownloadingStatusDisabled));
        if (isDisplayOfflineIndicator != null) map.put("isDisplayOfflineIndicator", String.valueOf(isDisplayOfflineIndicator));
        return map;
    }

    /** The body as sent over the socket: the same JSON as the REST body. */
    public JSONObject toJSONObject() throws JSONException {
        // Gson drops the null switches, so this body has the same keys as toMap.
        return new JSONObject(new Gson().toJson(this));
    }
}
