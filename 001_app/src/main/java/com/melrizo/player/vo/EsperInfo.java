/*
 * Holds two Esper values. toMap puts them under the same keys Gson uses, and a null value is
 * stored as null because HashMap accepts null values.
 */
package com.melrizo.player.vo;

import java.util.HashMap;
import java.util.Map;

import com.google.gson.annotations.SerializedName;

public class EsperInfo {
    @SerializedName("esperVersion")
    public String esperVersion;
    @SerializedName("esperDeviceId")
    public String esperDeviceId;

    public EsperInfo(String esperVersion, String esperDeviceId) {
        this.esperVersion = esperVersion;
        this.esperDeviceId = esperDeviceId;
    }

    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("esperVersion", esperVersion);
        map.put("esperDeviceId", esperDeviceId);
        return map;
    }
}
