package com.melrizo.player.vo;

/**
 * Where the "powered by" logo sits: type 1 top-left, 2 top-right, 3 bottom-left, anything else
 * bottom-right; the padding is in pixels from those edges.
 */
public class PowerByMelriZoPosType {
    public int type;
    public int paddingX;
    public int paddingY;

    /**
     * All zero: type 0 falls to bottom-right with no padding.
     */
    public PowerByMelriZoPosType() {
    }

    public PowerByMelriZoPosType(int type, int paddingX, int paddingY) {
        this.type = type;
        this.paddingX = paddingX;
        this.paddingY = paddingY;
    }
}
