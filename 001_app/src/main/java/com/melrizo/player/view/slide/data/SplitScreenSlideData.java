package com.melrizo.player.view.slide.data;

import com.melrizo.player.vo.Assets;
import com.melrizo.player.vo.DisplayData;

/** A split-screen slide; content is its zones' loaded files, failed when one of them failed. */
public class SplitScreenSlideData extends SlideData {
    public final FileSlideData content;

    public SplitScreenSlideData(DisplayData displayData, Assets asset, FileSlideData content) {
        super(displayData, asset);
        this.content = content;
    }
}
