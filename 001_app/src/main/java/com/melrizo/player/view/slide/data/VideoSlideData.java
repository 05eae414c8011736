package com.melrizo.player.view.slide.data;

import com.melrizo.player.vo.Assets;
import com.melrizo.player.vo.DisplayData;

import java.io.File;

/** A video slide: the asset's video file, played by ExoPlayer. */
public class VideoSlideData extends FileSlideData {
    public VideoSlideData(DisplayData displayData, Assets asset, File file, Exception error) {
        // Duration comes from the asset in seconds, as for any slide.
        super(displayData, asset, file, error);
    }
}
