/*
 * Web slide built on the platform WebView: it supplies its layout, creates a plain WebView on the
 * fragment's context, and adds cookie and mixed-content settings on top of the inherited
 * configuration.
 */
package app.slide.fragment;

import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import app.wiring.LayoutIds;

import com.melrizo.player.view.slide.data.NativeWebSlideData;

/**
 * Slide renderer that uses the system {@link WebView} via the shared
 * {@link WebSlideFragment} base.
 */
public class NativeWebSlideFragment extends WebSlideFragment<NativeWebSlideData, WebView> {

    @Override
    protected int getLayoutId() {
        return LayoutIds.native_web_slide;
    }

    @Override
    protected WebView createWebView(View parent) {
        // The parent argument is not used.
        return new WebView(getContext());
    }

    @Override
    protected void configureWebView(WebView wv) {
        // The inherited settings are applied first, then the additions below.
        super.configureWebView(wv);

        CookieManager cookieManager = CookieManager.getInstance();
        // Lets this WebView send and store third-party cookies.
        cookieManager.setAcceptThirdPartyCookies(wv, true);

        WebSettings settings = wv.getSettings();

        // Compatibility mode lets a secure page load some insecure content, as the platform
        // decides, rather than blocking all of it.
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public static NativeWebSlideFragment newInstance(NativeWebSlideData slideData, int slideIndex, int totalSlides) {
        NativeWebSlideFragment f = new NativeWebSlideFragment();
        Bundle args = createArguments(slideData, slideIndex, totalSlides);

        f.setArguments(args);
        return f;
    }
}
