package com.melrizo.player.view.slide.data;

import com.melrizo.player.vo.DisplayData;

import java.io.File;

/**
 * A video file from the SD card. It plays to its end, or for maxDuration when that is set; its
 * rotation follows the video when autoRotate is on.
 */
public class StandaloneVideoSlideData extends FileSlideData {
    public final String scale;
    public final boolean autoRotate;
    public final long maxDuration;

    public StandaloneVideoSlideData(DisplayData displayData, File file, String scale, boolean autoRotate, long maxDuration) {
        // No asset, so isPlayEvery is false and the name comes from the file.
        super(displayData, null, file, null);
        this.scale = scale;
        this.autoRotate = autoRotate;
        this.maxDuration = maxDuration;
    }

    /** The max duration; 0 (no limit) lets the video play to its end. */
    @Override
    public long getDuration() {
        // Unlike the image, there is no configured time: only maxDuration counts.
        return maxDuration;
    }

    @Override
    public String getName() {
        return file.getName();
    }
}
