package com.melrizo.player.vo;

import java.io.Serializable;
import java.util.List;

/** What the display needs to know of its device: id and tags for targeting, and play flags. */
public class DeviceData implements Serializable {
    public String deviceId;
    public List<String> tags;
    public ContentTagRule contentTagRule;
    public boolean syncPlay;
    public boolean playbackEnable = true;
    public DeviceBackground background;

    /** The device of a standalone (SD-card) display: no server device, so no id, tags or rules. */
    public static DeviceData fromLocal() {
        return new DeviceData();
    }
}
