package app.factory;

import com.melrizo.player.view.slide.data.SlideData;

/** The slide AssetSlideFactory made for one asset. */
public class SlideBundle {
    private final SlideData slideData;

    /**
     * Holds one slide; getSlideData returns it as given.
     */
    public SlideBundle(SlideData slideData) {
        this.slideData = slideData;
    }

    public SlideData getSlideData() {
        return slideData;
    }
}
