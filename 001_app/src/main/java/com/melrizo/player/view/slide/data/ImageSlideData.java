package com.melrizo.player.view.slide.data;

import com.melrizo.player.vo.Assets;
import com.melrizo.player.vo.DisplayData;

import java.io.File;

/** An image slide: the asset's image file. */
public class ImageSlideData extends FileSlideData {
    /** How the image fills the screen (ScaleImageType names): the display's scale, or the card's for a standalone image. */
    public final String scaleType;

    public ImageSlideData(DisplayData displayData, Assets asset, File file, Exception error) {
        // Takes the display's scale; the protected constructor lets a subclass pass its own.
        this(displayData, asset, file, error, displayData.scale);
    }

    protected ImageSlideData(DisplayData displayData, Assets asset, File file, Exception error, String scaleType) {
        super(displayData, asset, file, error);
        // Fixed at construction; update changes only the file.
        this.scaleType = scaleType;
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
