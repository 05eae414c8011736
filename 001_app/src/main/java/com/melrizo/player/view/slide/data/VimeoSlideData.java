package com.melrizo.player.view.slide.data;

import com.melrizo.player.vo.Assets;
import com.melrizo.player.vo.DisplayData;

/** A Vimeo video: the asset's Vimeo page, whose video file is looked up when the slide shows. */
public class VimeoSlideData extends SlideData {
    public final String videoUrl;

    public VimeoSlideData(DisplayData displayData, Assets asset) {
        super(displayData, asset);
        // The asset must not be null here; the URL is read once.
        this.videoUrl = asset.url;
    }
}
