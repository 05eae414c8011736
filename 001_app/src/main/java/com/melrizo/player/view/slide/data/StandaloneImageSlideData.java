package com.melrizo.player.view.slide.data;

import com.melrizo.player.vo.Assets;
import com.melrizo.player.vo.DisplayData;

import java.io.File;

/** An image file from the SD card, shown for the configured time (capped by the max duration). */
public class StandaloneImageSlideData extends ImageSlideData {
    public final long duration;
    public final long maxDuration;

    public StandaloneImageSlideData(DisplayData displayData, File file, String scale, long duration, long maxDuration) {
        // A card's file is no server asset: a blank one, so the image slide reads no app type (no screen capture).
        super(displayData, new Assets(), file, null, scale);
        this.duration = duration;
        this.maxDuration = maxDuration;
    }

    @Override
    public long getDuration() {
        // A max of 0 or less means no cap. Example: 20000 and 15000 give 15000.
        return maxDuration > 0 ? Math.min(duration, maxDuration) : duration;
    }

    @Override
    public String getName() {
        // Named from the file rather than from the blank asset.
        return file.getName();
    }
}
