/*
 * Keeps the failure reason as plain text and turns it into an exception whenever the slide's error
 * is read.
 */
package com.melrizo.player.view.slide.data;

import com.melrizo.player.vo.Assets;
import com.melrizo.player.vo.DisplayData;

/** A slide that shows why its asset cannot play. */
public class ErrorSlideData extends SlideData {
    public final String message;

    public ErrorSlideData(DisplayData displayData, Assets asset, String message) {
        super(displayData, asset);
        this.message = message;
    }

    @Override
    public Exception getError() {
        // Each call builds a new exception, so two reads never return the same object.
        return new IllegalStateException(message);
    }
}
