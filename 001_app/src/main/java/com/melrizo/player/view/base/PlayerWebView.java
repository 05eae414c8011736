package com.melrizo.player.view.base;

import android.content.Context;
import android.webkit.WebView;

/**
 * The player's own WebView: a WebView that keeps focus for the page's keys and taps.
 */
public class PlayerWebView extends WebView {
    public PlayerWebView(Context context) {
        super(context);
        setFocusable(true);
        // Focus in touch mode lets the page take keys after a tap too.
        setFocusableInTouchMode(true);
    }
}
