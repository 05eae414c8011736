package app.webview;

import com.melrizo.player.util.AppLog;

/** Counts the slides' WebViews and their page loads, and reports loads that were slow. */
public class WebViewMonitor {
    private int webViews;
    private int loading;
    private int slowLoads;

    public synchronized void onWebViewAdded() {
        webViews++;
    }

    public synchronized void onWebViewRemoved() {
        // Floored at zero, so a removal with no matching add leaves the count at 0, not -1.
        webViews = Math.max(0, webViews - 1);
    }

    public synchronized void onLoadStarted() {
        loading++;
    }

    public synchronized void onLoadFinished() {
        // Same floor: an extra finish leaves 0 loads in flight.
        loading = Math.max(0, loading - 1);
    }

    public synchronized void onSlowLoad() {
        slowLoads++;
        AppLog.info("WebViewMonitor::slow load " + slowLoads + ", WebViews " + webViews);
    }

    /** A WebView may always be made; the count is for reports. */
    public boolean canLoadWebView() {
        return true;
    }

    /** A stopped slide's WebView is removed at once. */
    public boolean isDelayedRemovalEnabled() {
        return false;
    }

    public synchronized int getWebViewCount() {
        return webViews;
    }
}
