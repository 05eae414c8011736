package app.slide.fragment;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import app.webview.WebViewHelper;

import com.melrizo.player.App;
import com.melrizo.player.view.slide.data.WebSlideData;

import java.util.concurrent.TimeUnit;

/**
 * Base for slides that render into a {@link WebView}.
 *
 * Subclasses create the concrete {@link WebView} and load the page into it.
 */
public abstract class WebViewSlideFragment<DATA extends WebSlideData, WEBVIEW extends WebView>
        extends AbstractSlide<DATA> {

    /**
     * A load still pending longer than this when the slide is paused or stopped is reported as
     * slow.
     */
    private static final long BLOCKED_LOAD_THRESHOLD_MS = 3000L;

    protected WebView webView;

    /**
     * Each timer is disposed before it is replaced, so at most one subscription per field is live.
     */
    private io.reactivex.disposables.Disposable removalTimer;
    private io.reactivex.disposables.Disposable refreshTimer;
    private io.reactivex.disposables.Disposable loadTimer;
    private io.reactivex.disposables.Disposable reloadTimer;
    /**
     * Time the current page load began; 0 means no load is pending.
     */
    private long loadStartMillis = 0;

    // --- AbstractSlide ---

    @Override
    protected void bindViews(View parent) {
    }

    // --- Lifecycle ---

    @Override
    public void onPause() {
        super.onPause();
        // When the host is paused the WebView is kept; otherwise stopping may delay its removal
        // instead of destroying it at once.
        if (!activity.isPaused) {
            hideWebView(false);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Passing true always removes the WebView immediately, whatever the delayed-removal
        // setting.
        hideWebView(true);
    }

    @Override
    public void onResume() {
        super.onResume();

        // A pending delayed removal is cancelled so that the WebView kept from the last stop
        // survives this start.
        disposeLoadTimer();
        disposeRemovalTimer();
        prepareContent();
        if (container != null) {
            if (webView == null) {
                // A WebView kept by delayed removal is reused rather than recreated.
                loadWebView(false);
            }

            // Runs on every resume, for a new WebView or one kept from the last stop.
            onSlideReady();

            // Reloads once; after the reload sets the flag, later resumes schedule none.
            if ("googleTrends".equals(slideData.appType)
                    && !config.isGoogleTrendLoaded()) {
                scheduleTrendsReload();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        long timeout = slideData.getLeadMillis();
        long elapsed = getElapsedMillis();

        // Example: lead 2000 ms and elapsed 5000 ms give a 3000 ms delay; a negative result is
        // clamped to 0 so the check runs at once.
        if (timeout > 0 && elapsed > 0) {
            long delay = elapsed - timeout;
            if (delay < 0) {
                delay = 0;
            }
            scheduleLoadTimer(delay);
        }
    }

    @Override
    public void onVisibilityChanged(boolean isVisible, boolean isSlideVisible) {
        // Becoming visible while isResumed() is false drops the WebView and any pending load.
        if (isVisible && !isResumed()) {
            disposeLoadTimer();
            removeWebView(false);
        }
    }

    // --- Template-method / override points ---

    protected int getBackgroundColor() {
        // Transparent slides let the views below show through; others get white.
        return slideData.isTransparent() ? Color.TRANSPARENT : Color.WHITE;
    }

    /**
     * Create a new WebView instance. Called from {@link #loadWebView}.
     */
    protected abstract WEBVIEW createWebView(View parent);

    /**
     * Release resources held for the WebView. Called from {@link #removeWebView}.
     */
    protected abstract void releaseWebView();

    protected void configureWebView(WebView wv) {
        // Set before the WebView is added, so the colour is in place from the first frame.
        wv.setBackgroundColor(getBackgroundColor());
    }

    /**
     * Called after a new WebView has been created, and on a periodic refresh when the slide data
     * asks to reload the page.
     */
    protected abstract void loadPage(boolean isVisible);

    /**
     * Called on start while the container exists.
     */
    protected abstract void onSlideReady();

    /**
     * Called on a periodic refresh when the WebView exists and the slide data does not ask to
     * reload the page.
     */
    protected abstract void refreshPage();

    // --- WebView lifecycle ---
    protected void loadWebView(boolean isVisible) {
        // Old children are cleared first so that only one WebView sits in the container.
        container.removeAllViews();
        try {
            // Receives the fragment's root view as parent.
            webView = createWebView(getView());

            if (webView != null) {
                configureWebView(webView);
                // Index 0 at full size puts the WebView behind the container's other children.
                container.addView(webView, 0, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
            // The load start time is stamped before the page is shown so that a slow load can be
            // measured from here.
            markLoadStart();
            loadPage(isVisible);
            scheduleRefresh();
            // Reached even when createWebView returned null, so the monitor also counts those
            // attempts.
            App.getInstance().webViewMonitor.onWebViewAdded();
        } catch (Exception e) {
            // A failure is printed and not rethrown, so the calling lifecycle step still
            // completes.
            e.printStackTrace();
        }
    }

    /**
     * The webpage has been loaded, clear the pending load start time.
     */
    protected void markPageLoaded() {
        // Subclasses call this when their page has loaded; the cleared start keeps it from being
        // reported as slow.
        loadStartMillis = 0;
        App.getInstance().webViewMonitor.onLoadFinished();
    }

    /**
     * Remove and destroy the current WebView, then release the subclass resources.
     */
    protected void removeWebView(boolean isAnimated) {
        if (webView != null) {
            // The field is cleared before destroying, so re-entrant calls see no WebView and do
            // not destroy it twice.
            WebView view = webView;
            webView = null;
            // Destroyed after the field is cleared, so a call reached from inside destroy finds
            // nothing to do.
            WebViewHelper.destroy(view, isAnimated);
            App.getInstance().webViewMonitor.onWebViewRemoved();
        }
        // Runs even when no WebView existed, so subclass resources are always released.
        releaseWebView();
    }

    protected void reloadWebView() {
        // Waits five seconds; this is not a Trends reload, so the Trends flag is left alone.
        scheduleReloadTimer(false);
    }

    /**
     * Schedule the removal of the current WebView one second from now.
     */
    protected void scheduleRemoval() {
        // There is nothing to remove later, so no timer is started.
        if (webView == null) {
            return;
        }

        // Delivered on the scheduler provider's scheduler, unlike the other timers, which use the
        // main thread.
        this.removalTimer = io.reactivex.Single.timer(1L, TimeUnit.SECONDS)
                .observeOn(schedulerProvider.getScheduler())
                .subscribe(this::onRemovalTick);
    }

    private void onRemovalTick(Long tick) {
        // Time's up, destroy the webview
        if (isSlideActive) {
            // While isSlideActive is false the WebView is kept when the timer fires.
            removeWebView(false);
        }
    }

    private void onRefreshTick(Long tick) {
        refreshContent();
    }

    private void onLoadTick(Long tick) {
        // The load is skipped if a WebView already exists or the monitor refuses another one.
        if (container == null || webView != null || !App.getInstance().webViewMonitor.canLoadWebView()) {
            return;
        }

        loadWebView(true);
    }

    private void onReloadTick(boolean isTrendsReload, Long tick) {
        // A reload due while paused or without a container is dropped, not retried.
        if (!isResumed() || container == null) {
            return;
        }

        // Either reload destroys the WebView it replaces (one may have been loaded since it was
        // asked for); a Google Trends reload also marks Trends as loaded, so the next start
        // schedules no further reload.
        removeWebView(false);
        if (isTrendsReload) {
            config.setGoogleTrendLoaded(true);
        }

        loadWebView(false);
    }

    private void scheduleRefresh() {
        // Any earlier interval stops first, so only one refresh timer runs.
        disposeRefreshTimer();

        // A refresh interval of zero or below disables periodic refresh.
        if (slideData.refreshInterval <= 0) {
            return;
        }

        // The first tick comes one interval in: an interval of 60 refreshes at 60 s, 120 s and so
        // on.
        refreshTimer = io.reactivex.Observable.interval(slideData.refreshInterval, TimeUnit.SECONDS)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(this::onRefreshTick);
    }

    // --- Timer management ---
    private void scheduleLoadTimer(long delayMs) {
        disposeLoadTimer();

        // delayMs is in milliseconds, unlike the refresh interval, which is in seconds.
        loadTimer = io.reactivex.Single.timer(delayMs, TimeUnit.MILLISECONDS)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(this::onLoadTick);
    }

    private void scheduleReloadTimer(boolean isTrendsReload) {
        disposeReloadTimer();
        // A new request replaces a pending one, so only the latest kind of reload runs.
        reloadTimer = io.reactivex.Single.timer(5L, TimeUnit.SECONDS)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(t -> onReloadTick(isTrendsReload, t));
    }

    /**
     * Report a page load that was still pending after the threshold.
     */
    private void reportSlowLoad() {
        // Example: a load started 3500 ms ago is past the 3000 ms threshold and is reported; the
        // start time is then cleared either way.
        if (loadStartMillis > 0 && System.currentTimeMillis() - loadStartMillis > BLOCKED_LOAD_THRESHOLD_MS) {
            App.getInstance().webViewMonitor.onSlowLoad();
        }
        loadStartMillis = 0;
    }

    private void hideWebView(boolean isStopped) {
        // Reported before the pending load is cleared by the steps below.
        reportSlowLoad();

        // All four timers stop, a pending removal too, before a new removal may be scheduled.
        disposeLoadTimer();
        disposeRefreshTimer();
        disposeReloadTimer();
        disposeRemovalTimer();

        // Only a pause that is not yet a stop, with delayed removal enabled, keeps the WebView for
        // one more second.
        if (!isStopped && App.getInstance().webViewMonitor.isDelayedRemovalEnabled()) {
            scheduleRemoval();
        } else {
            removeWebView(false);
        }
    }

    private void refreshContent() {
        // Ticks while not resumed are skipped, but the interval keeps running.
        if (!isResumed()) {
            return;
        }

        if (webView != null) {
            // An existing WebView either reloads its page or shows the error view; only a missing
            // one is recreated.
            if (slideData.reloadOnRefresh) {
                loadPage(false);
            } else {
                refreshPage();
            }
        } else {
            loadWebView(false);
        }
    }

    private void scheduleTrendsReload() {
        scheduleReloadTimer(true);
    }

    protected void markLoadStart() {
        // Wall-clock time, compared with System.currentTimeMillis in reportSlowLoad.
        loadStartMillis = System.currentTimeMillis();
        App.getInstance().webViewMonitor.onLoadStarted();
    }

    private void disposeRemovalTimer() {
        if (this.removalTimer != null) {
            this.removalTimer.dispose();
            this.removalTimer = null;
        }
    }

    private void disposeLoadTimer() {
        if (loadTimer != null) {
            loadTimer.dispose();
            loadTimer = null;
        }
    }

    private void disposeRefreshTimer() {
        if (refreshTimer != null) {
            refreshTimer.dispose();
            refreshTimer = null;
        }
    }

    private void disposeReloadTimer() {
        if (reloadTimer != null) {
            reloadTimer.dispose();
            reloadTimer = null;
        }
    }
}
