package com.melrizo.player.vo;

import java.io.Serializable;
import java.util.List;

/** What the display needs to know of its device: id and tags for targeting, and play flags. */
public class DeviceData implements Serializable {
    public String deviceId;
    public List<String> tags;
    public ContentTagRule contentTagRule;
    public boolean syncPlay;
    /**
     * Playback is on unless a caller clears it; both factories leave it on.
     */
    public boolean playbackEnable = true;
    public DeviceBackground background;

    /** The device of a standalone (SD-card) display: no server device, so no id, tags or rules. */
    public static DeviceData fromLocal() {
        // Also no sync play and no background: every field keeps its default.
        return new DeviceData();
    }

    /** The device of a kiosk player's display: id and tags for targeting; it plays from its start. */
    public static DeviceData fromKioskPlayer(Device device) {
        DeviceData deviceData = new DeviceData();
        deviceData.deviceId = device._id;
        // The tag list is the device's own list, not a copy.
        deviceData.tags = device.tags;
        return deviceData;
    }
}
