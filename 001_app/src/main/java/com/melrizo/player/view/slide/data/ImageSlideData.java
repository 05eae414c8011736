package com.melrizo.player.view.slide.data;

import com.melrizo.player.vo.Assets;
import com.melrizo.player.vo.DisplayData;

import java.io.File;

/** An image slide: the asset's image file. */
public class ImageSlideData extends FileSlideData {

    public ImageSlideData(DisplayData displayData, Assets asset, File file, Exception error) {
        super(displayData, asset, file, error);
    }
}
