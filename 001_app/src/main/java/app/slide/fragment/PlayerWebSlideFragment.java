/*
 * Web slide fragment that renders in a PlayerWebView on top of WebSlideFragment. newInstance puts
 * the slide data, index and total into the arguments through createArguments.
 */
package app.slide.fragment;

import android.os.Bundle;
import android.view.View;

import app.wiring.LayoutIds;

import com.melrizo.player.view.base.PlayerWebView;
import com.melrizo.player.view.slide.data.WebSlideData;

/**
 * Slide renderer that uses the player's own {@link PlayerWebView} (the experimental-WebView
 * setting) via the shared {@link WebSlideFragment} base.
 */
public class PlayerWebSlideFragment extends WebSlideFragment<WebSlideData, PlayerWebView> {

    public static PlayerWebSlideFragment newInstance(WebSlideData slideData, int slideIndex, int totalSlides) {
        PlayerWebSlideFragment f = new PlayerWebSlideFragment();
        Bundle args = createArguments(slideData, slideIndex, totalSlides);

        f.setArguments(args);
        return f;
    }

    @Override
    protected int getLayoutId() {
        // Shares the native web slide's layout resource.
        return LayoutIds.native_web_slide;
    }

    @Override
    protected PlayerWebView createWebView(View parent) {
        // Makes a new PlayerWebView from the fragment's context on each call; the parent view is
        // not used.
        return new PlayerWebView(getContext());
    }
}
