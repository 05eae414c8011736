/*
 * Hosts a kiosk web page over the player. applyAsset copies the kiosk settings into kioskAsset,
 * then builds a WebView and a navigation bar and keeps both hidden, optionally preloading the
 * page. A confirmed tap (when gestures are enabled) or a showKiosk call reveals them and starts an
 * inactivity timer. That timer, the nav bar's resetAndHide, or reaching the configured return URL
 * replaces the WebView with a fresh one and hides it again. While the kiosk is set up, a
 * touch-prompt icon blinks in a configured corner or at a random spot, and its image is downloaded
 * in the background. Showing records the media volume, hiding reports any change as a percentage
 * to the listener, and all Rx timers deliver their results on the main thread.
 */
package com.melrizo.player.view.main;

import app.webview.WebViewHelper;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import app.slide.AssetRequest;
import app.slide.RequestSingle;

import app.wiring.DrawableIds;

import io.reactivex.android.schedulers.AndroidSchedulers;

import app.download.AssetDownload;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.media.AudioManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.PermissionRequest;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.melrizo.player.App;
import com.melrizo.player.util.DimenUtils;
import com.melrizo.player.util.FileUtils;
import com.bumptech.glide.Glide;
import com.melrizo.player.util.ScreenUtils;
import com.melrizo.player.util.ThreadUtils;
import com.melrizo.player.view.base.BaseWebChromeClient;
import com.melrizo.player.view.base.BaseWebViewClient;
import com.melrizo.player.view.base.PlayerWebView;
import com.melrizo.player.view.kioskplayer.KioskNavLayout;
import com.melrizo.player.vo.KioskAsset;
import com.melrizo.player.vo.KioskTouchLocation;
import com.melrizo.player.vo.NavigationConfig;

import core.CoreDependencies;

import java.io.File;
import java.util.concurrent.TimeUnit;

public class KioskView
        extends ConstraintLayout
        implements KioskNavLayout.KioskNavListener,
        KioskNavLayout.KioskNavController {

    /**
     * Final and mutated in place by clear and copy in applyAsset, so it is never null and every
     * method reads the current settings from this one instance.
     */
    private final KioskAsset kioskAsset = new KioskAsset();

    private KioskListener listener;
    private GestureDetector gestureDetector;

    /**
     * Result of isHaveKiosk for the current asset; it gates the layout's visibility, tap gestures
     * and isKioskVisible.
     */
    private boolean haveKiosk;
    private boolean gestureEnabled;
    /**
     * Read once in init. It decides both whether the "Android" bridge is registered and whether
     * finished pages get the print hook, so the two always agree.
     */
    private boolean jsEnabled;
    private boolean volumeControlEnabled;
    private KioskNavLayout navLayout;
    private WebView webView;

    private AudioManager audioManager;
    /**
     * Media volume captured when the kiosk opened, or null when volume control is off or the kiosk
     * is hidden; volumeUp and volumeDown ignore presses while it is null.
     */
    private Integer savedVolume;
    private ImageView touchIconView;

    /**
     * Moment the hide timer last started; scheduleHide compares touches against it to debounce
     * restarts.
     */
    private long lastTouchTime;
    private Disposable hideTimer;
    private Disposable blinkTimer;
    private Disposable fadeTimer;
    private Disposable iconLoadTask;

    public KioskView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        audioManager = (AudioManager) App.getInstance().getSystemService(Context.AUDIO_SERVICE);
        jsEnabled = App.getInstance().appPreferences.isKioskEnabled();

        // When the soft keyboard appears, the WebView's bottom is lifted by the keyboard height so
        // focused page fields stay above it. The insets are returned unchanged so children still
        // receive them.
        ViewCompat.setOnApplyWindowInsetsListener(this, (v, insets) -> {
            boolean imeVisible = insets.isVisible(WindowInsetsCompat.Type.ime());
            int imeHeight = insets.getInsets(WindowInsetsCompat.Type.ime()).bottom;

            setBottomMargin(imeVisible, imeHeight);
            return insets;
        });

        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                showKiosk();
                return true;
            }
        });

        // Created once and anchored top-left at first; setupTouchIconView re-anchors and resizes
        // it for each asset.
        touchIconView = new ImageView(context);
        touchIconView.setId(View.generateViewId());
        touchIconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        ConstraintLayout.LayoutParams lp = new ConstraintLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        lp.startToStart = getId();
        lp.topToTop = getId();
        addView(touchIconView, lp);
    }

    private void addNavLayout() {
        navLayout = new KioskNavLayout(getContext());
        navLayout.setId(View.generateViewId());
        addView(navLayout,
                new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
        navLayout.setListeners(this, this);

        // Volume buttons need a device whose volume is not fixed and a navigation config with
        // showVolume set; a missing config turns them off.
        volumeControlEnabled = !audioManager.isVolumeFixed()
                && kioskAsset.navigationConfig != null
                && kioskAsset.navigationConfig.showVolume;
        final KioskNavLayout.KioskNavIcons kioskNavIcons =
                KioskNavLayout.KioskNavIcons.forAsset(kioskAsset, volumeControlEnabled);
        // This view serves as both the nav listener and the controller that receives back,
        // forward, volume and reset commands.
        navLayout.setup(kioskNavIcons, this);
    }

    private void buildKiosk() {
        // A WebView that cannot be created leaves the kiosk without one.
        try {
            addWebView();
        } catch (Exception ignored) {
        }
        // The nav bar is added even when WebView creation failed, which hideKiosk relies on when
        // it hides navLayout unconditionally.
        addNavLayout();
        // A fresh WebView has no history, so this disables the previous and next buttons.
        updateNavState();
    }

    private void addWebView() {
        webView = new PlayerWebView(getContext());
        webView.setId(View.generateViewId());

        if (jsEnabled) {
            webView.addJavascriptInterface(new JsBridge(), "Android");
        }
        webView.setWebViewClient(new KioskWebViewClient());
        webView.setWebChromeClient(new KioskChromeClient());

        // A size of 0 by 0 with all four edges tied to the parent means match-constraints, so the
        // page fills the layout.
        ConstraintLayout.LayoutParams lp = new ConstraintLayout.LayoutParams(0, 0);
        lp.startToStart = getId();
        lp.topToTop = getId();
        lp.endToEnd = getId();
        lp.bottomToBottom = getId();
        addView(webView, lp);
        // Any touch inside the page postpones the auto-hide, subject to the debounce in
        // scheduleHide.
        webView.setOnTouchListener((v, event) -> onWebTouch(v, event));
    }

    private boolean onWebTouch(View v, MotionEvent event) {
        scheduleHide(kioskAsset.kioskTimeout);
        // Returning false leaves the event unconsumed, so the WebView still scrolls and clicks
        // normally.
        return false;
    }

    private void onIconLoaded(AssetDownload downloaded) {
        File iconFile = downloaded.file;
        // A missing or nonexistent file falls back to the default touch icon.
        if (iconFile != null && iconFile.exists()) {
            setIconImage(BitmapFactory.decodeFile(iconFile.getPath()));
            // Once decoded into an in-memory bitmap, the downloaded file is no longer needed and
            // is deleted.
            FileUtils.delete(iconFile);
        } else {
            setIconImage(null);
        }
    }

    private void onIconError(@SuppressWarnings("unused") Throwable t) {
        setIconImage(null);
    }

    private void onBlinkTick(@SuppressWarnings("unused") Long tick) {
        // Each tick of the blink interval hides the icon briefly.
        startFade();
    }

    private void onFadeFinished(@SuppressWarnings("unused") Long tick) {
        touchIconView.setVisibility(View.VISIBLE);
    }

    private void onAutoHide(@SuppressWarnings("unused") Long tick) {
        // Only a visible kiosk is reset, so a timer that fires after the kiosk was already hidden
        // does nothing.
        if (webView != null && webView.getVisibility() == View.VISIBLE) {
            resetKiosk();
            hideKiosk();
        }
    }

    private void setIconImage(Object iconSrc) {
        // Glide shows the default touch icon while loading and on failure, which also covers a
        // null source.
        Glide.with(this)
                .load(iconSrc)
                .placeholder(DrawableIds.kioskTouchIcon)
                .error(DrawableIds.kioskTouchIcon)
                .into(touchIconView);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without gestures the layout handles touches like a plain view.
        if (!gestureEnabled) {
            return super.onTouchEvent(event);
        }
        // Every event is consumed so the detector sees whole touch sequences; only a confirmed
        // single tap, not one that is part of a double tap, opens the kiosk.
        gestureDetector.onTouchEvent(event);
        return true;
    }

    private void setBottomMargin(boolean keyboardVisible, int imeHeight) {
        if (webView != null) {
            ConstraintLayout.LayoutParams lp =
                    (ConstraintLayout.LayoutParams) webView.getLayoutParams();
            // Example: a keyboard 800 px tall gives a bottom margin of 800; when it closes the
            // margin returns to 0.
            lp.bottomMargin = keyboardVisible ? imeHeight : 0;
            webView.setLayoutParams(lp);
        }
    }

    private void showKioskWeb() {
        // This snapshot both enables the volume buttons and serves as the baseline hideKiosk
        // compares against.
        savedVolume = volumeControlEnabled
                ? audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
                : null;

        // With preloading, the page was already loaded while hidden, so it is not reloaded here
        // and opens at once.
        if (!kioskAsset.kioskPreloadUrl) {
            webView.loadUrl(kioskAsset.kioskUrl);
        }

        webView.setVisibility(View.VISIBLE);

        NavigationConfig navigationConfig = kioskAsset.navigationConfig;
        // The nav bar stays hidden only when iconPos is exactly "none"; a null config still shows
        // it.
        if (navigationConfig == null || !"none".equals(navigationConfig.iconPos)) {
            navLayout.setVisibility(View.VISIBLE);
        }
        startHideTimer(kioskAsset.kioskTimeout);

        if (listener != null) {
            listener.onKioskShown(kioskAsset);
        }
    }

    private void removeKioskViews() {
        releaseWebView(false);
        if (navLayout != null) {
            removeView(navLayout);
            navLayout = null;
        }
    }

    private void releaseWebView(boolean clearView) {
        if (webView != null) {
            // The field is cleared before destruction so that callbacks and public methods, which
            // all check webView for null, treat it as gone from this point on.
            final WebView temp = webView;
            webView = null;
            WebViewHelper.destroy(temp, clearView);
        }
    }

    /**
     * Discards the page and its history by replacing the WebView and nav bar. The new views start
     * out visible, which is why every caller follows this with hideKiosk.
     */
    private void resetKiosk() {
        removeKioskViews();
        buildKiosk();
    }

    private void setupTouchIconView(KioskAsset kiosk) {
        // When the icon is turned off it is simply hidden, and no download or blinking starts.
        touchIconView.setVisibility(kiosk.kioskShowTouchIcon ? View.VISIBLE : View.GONE);
        if (!kiosk.kioskShowTouchIcon) {
            return;
        }

        int dimension = DimenUtils.dpToPx(kiosk.kioskTouchScreenIconSize);
        int marginLeft = 0;
        int marginTop = 0;
        ConstraintSet set = new ConstraintSet();
        // Cloning the current constraints keeps other children's constraints intact. Each corner
        // case ties that corner's two edges to the parent and clears the opposite two, and an
        // unrecognised location keeps whatever constraints the icon already had.
        set.clone(this);
        String iconLoc = kiosk.kioskTouchIconLocation;
        if ("topLeft".equals(iconLoc)) {
            set.connect(touchIconView.getId(), ConstraintSet.START, getId(), ConstraintSet.START, 0);
            set.connect(touchIconView.getId(), ConstraintSet.TOP, getId(), ConstraintSet.TOP, 0);
            set.clear(touchIconView.getId(), ConstraintSet.END);
            set.clear(touchIconView.getId(), ConstraintSet.BOTTOM);
        } else if ("topRight".equals(iconLoc)) {
            set.connect(touchIconView.getId(), ConstraintSet.END, getId(), ConstraintSet.END, 0);
            set.connect(touchIconView.getId(), ConstraintSet.TOP, getId(), ConstraintSet.TOP, 0);
            set.clear(touchIconView.getId(), ConstraintSet.START);
            set.clear(touchIconView.getId(), ConstraintSet.BOTTOM);
        } else if ("bottomLeft".equals(iconLoc)) {
            set.connect(touchIconView.getId(), ConstraintSet.START, getId(), ConstraintSet.START, 0);
            set.connect(touchIconView.getId(), ConstraintSet.BOTTOM, getId(), ConstraintSet.BOTTOM, 0);
            set.clear(touchIconView.getId(), ConstraintSet.END);
            set.clear(touchIconView.getId(), ConstraintSet.TOP);
        } else if ("bottomRight".equals(iconLoc)) {
            set.connect(touchIconView.getId(), ConstraintSet.END, getId(), ConstraintSet.END, 0);
            set.connect(touchIconView.getId(), ConstraintSet.BOTTOM, getId(), ConstraintSet.BOTTOM, 0);
            set.clear(touchIconView.getId(), ConstraintSet.START);
            set.clear(touchIconView.getId(), ConstraintSet.TOP);
        } else if ("random".equals(iconLoc)) {
            // Random placement pins the icon top-left and offsets it by margins from getRandom,
            // which gets the icon size and the view size.
            set.connect(touchIconView.getId(), ConstraintSet.START, getId(), ConstraintSet.START, 0);
            set.connect(touchIconView.getId(), ConstraintSet.TOP, getId(), ConstraintSet.TOP, 0);
            set.clear(touchIconView.getId(), ConstraintSet.END);
            set.clear(touchIconView.getId(), ConstraintSet.BOTTOM);
            Point point = KioskTouchLocation.getRandom(
                    dimension, kiosk.viewWidth, kiosk.viewHeight);
            marginLeft = point.x;
            marginTop = point.y;
        }
        // Size and margins are set after applyTo so the cloned set's own stored values (wrap size,
        // zero margins) do not replace them, and requestLayout makes the in-place changes take
        // effect.
        set.applyTo(this);
        touchIconView.getLayoutParams().width = dimension;
        touchIconView.getLayoutParams().height = dimension;

        ((ConstraintLayout.LayoutParams) touchIconView.getLayoutParams())
                .setMargins(marginLeft, marginTop, 0, 0);

        // The download and the blinking start only after the icon has been placed.
        loadTouchIcon();
        startBlinking();
        touchIconView.requestLayout();
    }

    private void scheduleHide(int kioskTimeout) {
        // Debounce: if the hide timer started less than 2 s ago the touch is ignored. Example:
        // with a start at t=0, a touch at 1.5 s keeps the original deadline, while a touch at 2.5
        // s restarts the full timeout from then.
        long diff = System.currentTimeMillis() - lastTouchTime;
        if (diff < 2000) {
            return;
        }
        cancelHideTimer();
        startHideTimer(kioskTimeout);
    }

    private void loadTouchIcon() {
        String iconId = kioskAsset.getKioskTouchScreenIconId();
        // Without an icon id no download starts and setIconImage is not called.
        if (iconId != null) {
            final CoreDependencies dependencies = App.getInstance().coreDependencies;
            final RequestSingle<AssetDownload> request = new AssetRequest(iconId, kioskAsset.kioskBucket);
            // Downloads on the I/O scheduler and delivers on the main scheduler. The disposable is
            // kept so that applying a new asset can cancel a download still in flight.
            iconLoadTask = request.request()
                    .subscribeOn(dependencies.ioScheduler())
                    .observeOn(dependencies.mainScheduler())
                    .subscribe(download -> onIconLoaded(download), error -> onIconError(error));
        }
    }

    private void startBlinking() {
        // Ticks every getBlinkingRate milliseconds until cancelBlink; each tick hides the icon and
        // then restores it.
        blinkTimer = Observable.interval(kioskAsset.getBlinkingRate(), TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onBlinkTick);
    }

    private void startFade() {
        // Cancelling any pending restore first keeps at most one fade timer alive.
        cancelFade();
        touchIconView.setVisibility(View.INVISIBLE);
        // The icon stays invisible for 500 ms and then becomes visible again.
        fadeTimer = Single.timer(500L,
                        TimeUnit.MILLISECONDS,
                        Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onFadeFinished);
    }

    private void cancelBlink() {
        cancelSubscription(blinkTimer);
        blinkTimer = null;
    }

    private void cancelFade() {
        cancelSubscription(fadeTimer);
        fadeTimer = null;
    }

    private void cancelHideTimer() {
        cancelSubscription(hideTimer);
    }

    private void cancelIconLoad() {
        if (iconLoadTask != null) {
            iconLoadTask.dispose();
            iconLoadTask = null;
        }
    }

    private void cancelSubscription(Disposable disposable) {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }

    private void startHideTimer(int seconds) {
        // Recording the start time is what lets scheduleHide ignore touches during the next 2 s.
        lastTouchTime = System.currentTimeMillis();
        // Fires once after the given number of seconds and calls onAutoHide on the main thread.
        hideTimer = Single.timer(seconds, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onAutoHide);
    }

    private void updateNavState() {
        if (navLayout != null) {
            // Both buttons are disabled when there is no WebView.
            boolean prevEnabled = webView != null && webView.canGoBack();
            boolean nextEnabled = webView != null && webView.canGoForward();
            navLayout.setNavState(prevEnabled, nextEnabled);
        }
    }

    @Override
    public void volumeDown() {
        if (savedVolume == null) {
            // Volume control is suppressed because savedVolume is null, ignore the request.
            return;
        }
        audioManager.adjustStreamVolume(
                AudioManager.STREAM_MUSIC,
                AudioManager.ADJUST_LOWER,
                AudioManager.FLAG_SHOW_UI);
    }

    @Override
    public void goBack() {
        // Navigation acts only on a visible kiosk that has history in that direction.
        if (webView != null
                && webView.getVisibility() == View.VISIBLE
                && webView.canGoBack()) {
            webView.goBack();
        }
    }

    @Override
    public void volumeUp() {
        if (savedVolume == null) {
            // Volume control is suppressed because savedVolume is null, ignore the request.
            return;
        }
        audioManager.adjustStreamVolume(
                AudioManager.STREAM_MUSIC,
                AudioManager.ADJUST_RAISE,
                AudioManager.FLAG_SHOW_UI);
    }

    /* Public API. */

    public void showKiosk() {
        // Only a hidden kiosk is shown; a missing WebView makes this a no-op.
        if (webView != null && webView.getVisibility() != View.VISIBLE) {
            showKioskWeb();
        }
    }

    /**
     * Assumes navLayout exists; the WebView may be missing when the rebuild of a reset could not
     * create one.
     */
    public void hideKiosk() {
        if (webView != null) {
            webView.setVisibility(View.GONE);
            ScreenUtils.clearView(webView);

            // With preloading, the start URL is reloaded while hidden, so the next show opens
            // fresh at it.
            if (kioskAsset.kioskPreloadUrl) {
                webView.loadUrl(kioskAsset.kioskUrl);
            }
        }
        navLayout.setVisibility(View.GONE);

        cancelHideTimer();

        int currVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        // Example: saved 5, current 9, max 15 gives 9 / 15 × 100 = 60, and the cast truncates any
        // fraction. An unchanged volume or a null saved volume reports null.
        Integer postVolume = savedVolume != null && currVolume != savedVolume
                ? (int) (currVolume * 1.0f
                / audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
                * 100f)
                : null;
        // Clearing it disables the volume buttons until the next show.
        savedVolume = null;

        if (listener != null) {
            listener.onKioskHidden(kioskAsset, postVolume);
        }
    }

    public boolean isKioskEnabled() {
        return haveKiosk;
    }

    public boolean isKioskVisible() {
        // Visibility needs a kiosk, an existing WebView and a WebView marked VISIBLE.
        return haveKiosk && webView != null && webView.getVisibility() == View.VISIBLE;
    }

    public KioskListener getListener() {
        return listener;
    }

    @Override
    public void goForward() {
        if (webView != null
                && webView.getVisibility() == View.VISIBLE
                && webView.canGoForward()) {
            webView.goForward();
        }
    }

    @Override
    public void resetAndHide() {
        // Matches the auto-hide path: only a visible kiosk is replaced and hidden.
        if (webView != null && webView.getVisibility() == View.VISIBLE) {
            resetKiosk();
            hideKiosk();
        }
    }

    public void setListener(KioskListener listener) {
        this.listener = listener;
    }

    public void applyAsset(KioskAsset kiosk, boolean preview) {
        // Changed means the asset appears, disappears or isKioskChange reports a difference. An
        // unchanged asset skips all teardown and only updates gestureEnabled below.
        final boolean changed = kioskAsset == null && kiosk != null
                || kioskAsset != null && kiosk == null
                || kioskAsset != null && kioskAsset.isKioskChange(kiosk);

        if (changed) {
            // A pending icon download is cancelled before the views it would fill are replaced.
            cancelIconLoad();

            removeKioskViews();
            kioskAsset.clear();
            if (kiosk != null) {
                kioskAsset.copy(kiosk);
            }
            haveKiosk = kioskAsset.isHaveKiosk();

            cancelHideTimer();
            cancelBlink();
            cancelFade();

            // Without a kiosk the whole layout is removed from view and nothing is built.
            setVisibility(haveKiosk ? View.VISIBLE : View.GONE);
            if (haveKiosk) {
                buildKiosk();
                if (webView != null) {
                    // When preloading, the WebView is INVISIBLE so it still lays out and loads the
                    // page off screen; otherwise it is GONE and loads on first show.
                    webView.setVisibility(kioskAsset.kioskPreloadUrl ? View.INVISIBLE : View.GONE);
                    navLayout.setVisibility(View.GONE);
                    if (kioskAsset.kioskPreloadUrl) {
                        webView.loadUrl(kioskAsset.kioskUrl);
                    }

                    // The touch icon is set up only when a WebView was created.
                    setupTouchIconView(kioskAsset);
                }
            }
        }

        // Gestures are re-evaluated on every call, even when the asset did not change; they are on
        // only with a kiosk in preview.
        gestureEnabled = haveKiosk && preview;
    }

    private class KioskWebViewClient extends BaseWebViewClient {
        @Override
        public void onCrashed() {
            // After a renderer crash the WebView is dropped and destroyed with clearView true. The
            // nav bar stays, and showKiosk does nothing until the next rebuild.
            releaseWebView(true);
        }

        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            // Keeps the back and forward buttons in step with the page history.
            updateNavState();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // The hook is injected only when the "Android" bridge exists, since the replaced print
            // function calls it.
            if (webView != null && jsEnabled) {
                injectPrintHook();
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            if (webView == null) {
                return;
            }

            // Loading any URL that contains returnedUrl ends the session with a fresh, hidden
            // WebView. Example: a returnedUrl of "/done" matches a URL ending in "/done?x=1". An
            // empty value on either side never matches.
            if (!TextUtils.isEmpty(url)
                    && !TextUtils.isEmpty(kioskAsset.returnedUrl)
                    && url.contains(kioskAsset.returnedUrl)) {
                resetKiosk();
                hideKiosk();
            }
        }

        private void injectPrintHook() {
            if (webView != null) {
                // Replaces the page's window.print with a call to the bridge, so print buttons in
                // the page open the native print flow.
                webView.evaluateJavascript(
                        "javascript:"
                                + "(function() {"
                                + "window.print = function() { Android.print(); };"
                                + "})()",
                        null);
            }
        }
    }

    private class KioskChromeClient extends BaseWebChromeClient {
        @Override
        public void onPermissionRequest(PermissionRequest request) {
            if (webView == null) {
                return;
            }
            Context context = getContext();
            // The request is handled only when the hosting context is MainActivity.
            if (context instanceof MainActivity) {
                handlePermissionRequest((MainActivity) context, request);
            }
        }
    }

    private class JsBridge {
        @JavascriptInterface
        public void print() {
            // JavaScript interface calls arrive on a WebView background thread, so the print
            // dialog is opened from the main thread.
            ThreadUtils.runOnMainThread(this::openPrintDialog);
        }

        private void openPrintDialog() {
            Context context = getContext();
            // The WebView may have been released between the JavaScript call and this run, so it
            // is checked again.
            if (context instanceof MainActivity && webView != null) {
                ((MainActivity) context).printWebView(webView);
            }
        }
    }

    public interface KioskListener {
        void onKioskShown(KioskAsset kiosk);

        /**
         * postVolume is null when volume control was off or the volume did not change; otherwise
         * it is the new volume as a truncated percentage of the stream maximum.
         */
        void onKioskHidden(KioskAsset kiosk, Integer postVolume);
    }
}
