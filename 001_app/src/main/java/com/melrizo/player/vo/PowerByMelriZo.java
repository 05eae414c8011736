package com.melrizo.player.vo;

import java.util.Map;

/**
 * The "powered by" logo settings from the app config: the logo file, its opacity, and a width and
 * position that an asset may override (keyed by asset id). A no-arg instance is the default logo,
 * 150 px wide, opaque, bottom-right.
 */
public class PowerByMelriZo {
    public String fileURL;
    public float opacity = 1f;
    public int width = 150;
    public PowerByMelriZoPosType position;
    public Map<String, Integer> assetWidths;
    public Map<String, PowerByMelriZoPosType> assetPositions;

    public float getOpacity() {
        return opacity;
    }

    public int getWidth(String assetId) {
        // A per-asset width wins; a null id, no map or no entry falls back to width.
        Integer w = assetId != null && assetWidths != null ? assetWidths.get(assetId) : null;
        return w != null ? w : width;
    }

    public PowerByMelriZoPosType getPosType(String assetId) {
        PowerByMelriZoPosType p = assetId != null && assetPositions != null ? assetPositions.get(assetId) : null;
        if (p != null) return p;
        // Never returns null: with no position set, a fresh default (type 0, no padding) means
        // bottom-right.
        return position != null ? position : new PowerByMelriZoPosType();
    }
}
