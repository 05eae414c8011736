package com.melrizo.player.view.slide.data;

import com.melrizo.player.vo.Assets;
import com.melrizo.player.vo.DisplayData;

import java.io.File;

/** An image slide: the asset's image file. */
public class ImageSlideData extends FileSlideData {
    /** How the image fills the screen: the display's scale (ScaleImageType names). */
    public final String scaleType;

    public ImageSlideData(DisplayData displayData, Assets asset, File file, Exception error) {
        super(displayData, asset, file, error);
        this.scaleType = displayData.scale;
    }

    /** A new picture of the same asset (a screen capture) replaces the file. */
    public void update(Assets asset, File file) {
        this.file = file;
    }

    /** Milliseconds the slide is prepared before it shows; slides here show when made, so 0. */
    public long getLeadMillis() {
        return 0;
    }
}
