package com.melrizo.player.view.base;

import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/** A WebViewClient that tells its page when the WebView's renderer has gone. */
public class BaseWebViewClient extends WebViewClient {
    /** The renderer crashed or was killed; the WebView can no longer be used. */
    public void onCrashed() {
    }

    @Override
    public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
        onCrashed();
        // Returning true says the app handled the renderer's loss, so the app's own process is not
        // ended with it.
        return true;
    }
}
