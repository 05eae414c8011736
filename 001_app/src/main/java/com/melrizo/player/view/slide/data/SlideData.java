package com.melrizo.player.view.slide.data;

import com.melrizo.player.vo.Assets;
import com.melrizo.player.vo.DisplayData;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

/**
 * One slide of a display, made from an asset. The loader gives it an id unique to the load.
 */
public abstract class SlideData implements Serializable {
    /**
     * Not final: the loader sets it after construction, so it is null until then.
     */
    public String id;
    public final DisplayData displayData;
    public final Assets asset;

    protected SlideData(DisplayData displayData, Assets asset) {
        this.displayData = displayData;
        this.asset = asset;
    }

    /** Why the slide cannot show its content, or null. */
    public Exception getError() {
        return null;
    }

    /** True for a slide played every few slides, apart from the regular ones: its asset says so. */
    public boolean isPlayEvery() {
        // A null asset, as on a standalone video, never plays every few slides.
        return asset != null && asset.playEvery;
    }

    public boolean canPlayEvery() {
        return true;
    }

    /** Milliseconds the slide shows: the asset's duration in seconds. */
    public long getDuration() {
        // The asset's duration is in seconds: 15 gives 15000. A null asset gives 0.
        return asset != null ? asset.duration * 1000L : 0;
    }

    /** The slides this one plays as, in order: itself. */
    public List<SlideData> getSlides() {
        // A single-element list that callers cannot add to.
        return Collections.singletonList(this);
    }

    public String getName() {
        return asset != null ? asset.name : null;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{id=" + id + ", name=" + getName() + "}";
    }
}
