package com.melrizo.player.vo;

import java.io.Serializable;

/** A width and height, in pixels or percent as the holder says. */
public class Size implements Serializable {
    /**
     * Final: a Size never changes; build a new one for a new size.
     */
    public final float width;
    public final float height;

    public Size(float width, float height) {
        this.width = width;
        this.height = height;
    }
}
