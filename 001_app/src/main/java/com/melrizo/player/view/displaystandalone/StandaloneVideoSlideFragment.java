package com.melrizo.player.view.displaystandalone;

import app.slide.fragment.VideoSlideFragment;

import com.melrizo.player.view.main.VideoScaleType;
import com.melrizo.player.view.slide.data.StandaloneVideoSlideData;
import com.melrizo.player.vo.ScaleImageType;

/**
 * A video of the standalone slideshow: the video slide in the card's video scale, played once; at
 * its end the slideshow goes on.
 */
public class StandaloneVideoSlideFragment extends VideoSlideFragment<StandaloneVideoSlideData> {

    /**
     * The slide, its position and the total go into the arguments, which the fragment manager
     * keeps when it recreates the fragment.
     */
    public static StandaloneVideoSlideFragment newInstance(StandaloneVideoSlideData data, int position, int total) {
        StandaloneVideoSlideFragment fragment = new StandaloneVideoSlideFragment();
        fragment.setArguments(createArguments(data, position, total));
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The scale is applied on every resume. While there is no videoView yet, the call does
        // nothing.
        if (videoView != null) {
            videoView.setScaleType(toScaleType(slideData.scale));
        }
    }

    /** The scale names of the settings file (as for images): stretch fills, zoom crops, none keeps a small video's size. */
    private static VideoScaleType toScaleType(String scale) {
        if (ScaleImageType.Stretch.getName().equals(scale)) {
            return VideoScaleType.FILL;
        } else if (ScaleImageType.Zoom.getName().equals(scale)) {
            return VideoScaleType.ZOOM;
        } else if (ScaleImageType.None.getName().equals(scale)) {
            return VideoScaleType.INSIDE;
        }
        // Any other name, null included, gives FIT.
        return VideoScaleType.FIT;
    }

    @Override
    public void onPlaybackEnded() {
        // Only a resumed fragment inside the standalone slideshow advances it. A video that ends
        // while paused, or under another parent, changes nothing.
        if (isResumed() && getParentFragment() instanceof DisplayStandaloneFragment) {
            ((DisplayStandaloneFragment) getParentFragment()).showNext();
        }
    }
}
