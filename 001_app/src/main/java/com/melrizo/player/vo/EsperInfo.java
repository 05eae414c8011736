package com.melrizo.player.vo;

import java.util.HashMap;
import java.util.Map;

import m4.c;

public class EsperInfo {
    @c("esperVersion")
    public String esperVersion;
    @c("esperDeviceId")
    public String esperDeviceId;

    public EsperInfo(String esperVersion, String esperDeviceId) {
        this.esperVersion = esperVersion;
        this.esperDeviceId = esperDeviceId;
    }

    /**
     * Null values are kept in the map under their keys.
     */
    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("esperVersion", esperVersion);
        map.put("esperDeviceId", esperDeviceId);
        return map;
    }
}
