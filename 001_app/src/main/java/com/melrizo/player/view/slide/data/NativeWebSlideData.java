package com.melrizo.player.view.slide.data;

import com.melrizo.player.vo.Assets;
import com.melrizo.player.vo.DisplayData;

/** A web slide shown in the system WebView. */
public class NativeWebSlideData extends WebSlideData {
    /**
     * Same fields as WebSlideData; only the class chooses the system WebView.
     */
    public NativeWebSlideData(DisplayData displayData, Assets asset) {
        super(displayData, asset);
    }
}
