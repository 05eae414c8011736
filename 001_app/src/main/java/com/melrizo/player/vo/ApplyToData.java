package com.melrizo.player.vo;

import java.io.Serializable;
import java.util.List;

/**
 * Which devices a slide is for: currentApplyTo "in" (only these) or "nin" (all but these), by
 * currentType "device" (the ids in currentDevices) or "tag" (devices with one of currentTags).
 */
public class ApplyToData implements Serializable {
    public String currentApplyTo;
    public String currentType;
    public List<String> currentDevices;
    public List<String> currentTags;

    public boolean checkDeviceId(String deviceId) {
        // False for a null id or a missing device list.
        return deviceId != null && currentDevices != null && currentDevices.contains(deviceId);
    }

    public boolean checkDeviceTag(String tag) {
        // False for a null tag or a missing tag list.
        return tag != null && currentTags != null && currentTags.contains(tag);
    }
}
