package com.melrizo.player.view.slide.data;

import com.melrizo.player.vo.DisplayData;

/** An empty slide, for a display whose only slides play every few slides. */
public class BlankSlideData extends SlideData {

    public BlankSlideData(DisplayData displayData) {
        super(displayData, null);
    }
}
