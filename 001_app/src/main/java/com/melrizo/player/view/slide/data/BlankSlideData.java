package com.melrizo.player.view.slide.data;

import com.melrizo.player.vo.Assets;
import com.melrizo.player.vo.DisplayData;

/**
 * An empty slide, for a display whose only slides play every few slides. Its asset is an empty one,
 * as the display reads each slide's asset.
 */
public class BlankSlideData extends SlideData {

    public BlankSlideData(DisplayData displayData) {
        // A non-null empty asset, so code reading asset fields meets no null.
        super(displayData, new Assets());
    }
}
