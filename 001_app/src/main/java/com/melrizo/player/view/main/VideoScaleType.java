package com.melrizo.player.view.main;

/**
 * How a video fills its view: FIT (whole video, letterboxed), FILL (stretched to the view),
 * INSIDE (like FILL, but a video smaller than the view keeps its own size), ZOOM (cropped to fill).
 */
public enum VideoScaleType {
    /**
     * Only INSIDE looks at the video's size: a smaller video is not enlarged.
     */
    FIT, FILL, INSIDE, ZOOM
}
