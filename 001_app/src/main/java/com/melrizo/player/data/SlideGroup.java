package com.melrizo.player.data;

import java.util.List;

/** Slides kept together under one playlist item uid, with the error that stopped them, if any. */
public class SlideGroup {
    /**
     * A raw List: readers cast each element to the slide type they expect.
     */
    public final List slides;
    public final Exception error;

    public SlideGroup(List slides, Exception error) {
        this.slides = slides;
        this.error = error;
    }
}
