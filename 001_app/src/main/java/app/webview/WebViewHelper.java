package app.webview;

import android.view.ViewGroup;
import android.webkit.WebView;

/** Takes a WebView off the screen and destroys it. */
public final class WebViewHelper {
    private WebViewHelper() {
    }

    /** isAnimated: the view fades out before it is destroyed. */
    public static void destroy(WebView webView, boolean isAnimated) {
        if (webView == null) {
            return;
        }
        if (isAnimated) {
            // The end action comes back with isAnimated false, so the teardown below runs once,
            // after the 300 ms fade.
            webView.animate().alpha(0f).setDuration(300).withEndAction(() -> destroy(webView, false));
            return;
        }
        webView.stopLoading();
        if (webView.getParent() instanceof ViewGroup) {
            ((ViewGroup) webView.getParent()).removeView(webView);
        }
        webView.destroy();
    }
}
