package com.melrizo.player.view.displaystandalone;

import com.melrizo.player.view.slide.data.SlideData;

import java.util.List;

/**
 * The result of a standalone (SD-card) load: the slides found, in play order, or why there are
 * none.
 */
public class DisplayStandaloneSlideData {

    /** No removable card is mounted. */
    public static class NoSDCard extends Exception {
    }

    /** More than one card is mounted, so the media root is not known. */
    public static class MultipleSDCard extends Exception {
    }

    /** The card holds no image or video file. */
    public static class FileNotFound extends Exception {
    }

    /**
     * Exactly one of the two is set: error() leaves slides null and success() leaves error null.
     */
    public final Exception error;
    public final List<SlideData> slides;

    /**
     * Private, so a result is only built through error() or success().
     */
    private DisplayStandaloneSlideData(Exception error, List<SlideData> slides) {
        this.error = error;
        this.slides = slides;
    }

    public static DisplayStandaloneSlideData error(Exception error) {
        return new DisplayStandaloneSlideData(error, null);
    }

    public static DisplayStandaloneSlideData success(List<SlideData> slides) {
        return new DisplayStandaloneSlideData(null, slides);
    }
}
