package com.melrizo.player.vo;

/**
 * The standalone slideshow's settings, read from the optional melrizo-setting-standalone.json in
 * the card's media root: the image and video scale types, how long an image shows and the most
 * any slide plays (seconds; 0 for no limit). Missing keys keep these defaults.
 */
public class StandaloneConfig {
    public String scaleImage = "fit";
    public String scaleVideo = "fit";
    public int imageDuration = 10;
    public int maxDuration = 0;

    /** Milliseconds an image shows. */
    public long getImageDuration() {
        // Seconds to milliseconds in long; the default 10 gives 10000.
        return imageDuration * 1000L;
    }

    /** The longest a slide plays, in milliseconds; 0 for no limit. */
    public long getMaxDuration() {
        // 0 stays 0, so "no limit" carries through as 0 ms.
        return maxDuration * 1000L;
    }
}
