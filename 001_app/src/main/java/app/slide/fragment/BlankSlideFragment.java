/*
 * Slide with nothing to show: it supplies the blank layout, binds no views, and is built through
 * newInstance, which packs the data, index and total into its arguments.
 */
package app.slide.fragment;

import android.os.Bundle;
import android.view.View;

import app.wiring.LayoutIds;

import com.melrizo.player.view.slide.data.BlankSlideData;

public class BlankSlideFragment extends AbstractSlide<BlankSlideData> {

    @Override
    protected int getLayoutId() {
        return LayoutIds.blank_slide;
    }

    /**
     * No views carry data, so nothing is bound.
     */
    @Override
    protected void bindViews(View parent) {

    }

    @Override
    public boolean shouldIntercept() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public static BlankSlideFragment newInstance(BlankSlideData slideData, int slideIndex, int totalSlides) {
        BlankSlideFragment f = new BlankSlideFragment();
        Bundle args = createArguments(slideData, slideIndex, totalSlides);

        f.setArguments(args);
        return f;
    }
}
