package com.melrizo.player.view.slide.data;

import com.melrizo.player.vo.Assets;
import com.melrizo.player.vo.DisplayData;

/** A web slide: the asset's page, loaded when shown; nothing is downloaded ahead. */
public class WebSlideData extends SlideData {
    public final String url;

    public WebSlideData(DisplayData displayData, Assets asset) {
        super(displayData, asset);
        this.url = asset.url;
    }
}
