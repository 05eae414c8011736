package com.melrizo.player.view.slide.data;

import com.melrizo.player.vo.Assets;
import com.melrizo.player.vo.DisplayData;

/** A split-screen slide; content is its zones' files in storage, failed when one of them failed. */
public class SplitScreenSlideData extends SlideData {
    public final FileSlideData content;

    public SplitScreenSlideData(DisplayData displayData, Assets asset, Exception error) {
        super(displayData, asset);
        // getError reads from here, so the slide fails exactly when the passed error is non-null.
        this.content = new ZoneFiles(displayData, asset, error);
    }

    @Override
    public Exception getError() {
        return content.getError();
    }

    /** The zones' files: no file of its own, and the first error among them. */
    static class ZoneFiles extends FileSlideData {
        ZoneFiles(DisplayData displayData, Assets asset, Exception error) {
            // No file ever: never cached, and pending while error is null.
            super(displayData, asset, null, error);
        }
    }
}
