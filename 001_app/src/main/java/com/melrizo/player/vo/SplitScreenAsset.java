package com.melrizo.player.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A split-screen asset as its fragment shows it: its zones on the device, the zone whose timing it
 * may follow, and what its play-time records name (its id and given time in milliseconds).
 */
public class SplitScreenAsset implements Serializable {
    public final String id;
    public final String originalFileName;
    public final long scheduleDuration;
    public final boolean respectPrimaryZoneTiming;
    public final String primaryZone;
    public final List<Zone> zones;
    public final DeviceData deviceData;
    /** The kiosk over the split screen (in its bottom area), or null. */
    public final KioskAsset kioskAsset;

    public SplitScreenAsset(Assets asset, DeviceData deviceData) {
        // id and originalFileName are what play-time records name.
        this.id = asset._id;
        this.originalFileName = asset.name;
        // Asset duration is in seconds, worked in long; e.g. 30 gives 30000 ms.
        this.scheduleDuration = asset.duration * 1000L;
        this.respectPrimaryZoneTiming = asset.respectPrimaryZoneTiming;
        this.primaryZone = asset.primaryZone;
        // Never null: an asset without zones gets an empty list.
        this.zones = asset.screenZones != null ? asset.screenZones : new ArrayList<>();
        this.deviceData = deviceData;
        this.kioskAsset = asset.kioskAsset;
    }
}
