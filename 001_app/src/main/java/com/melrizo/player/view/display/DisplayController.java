package com.melrizo.player.view.display;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.device.AppPreferences;
import app.slide.DisplaySlideData;
import app.slide.fragment.WebSlideFragment;

import com.melrizo.player.util.AppLog;
import com.melrizo.player.view.slide.data.SlideData;
import com.melrizo.player.vo.DisplayData;

import config.PlayerConfig;

import core.CoreDependencies;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import player.FragmentSwitcher;
import player.SlidePlayer;
import player.ZoneProgress;

import zone.SplitScreenController;

/**
 * Plays a display's slides: each shows for its duration, then the next, looping. When the result
 * has play-every slides, one of them (in turn) plays after each regular slide. With sync play the
 * place in the loop comes from the wall clock (time modulo the loop's total), so synced screens
 * show the same slide. Pause keeps the current slide and its time left; the prev/play-pause/next
 * bar (when the device's playback control is on) shows on a touch for the configured seconds.
 */
public class DisplayController implements PlaybackControlNavView.PlaybackListener {

    /** What the display hears from its controller. */
    public interface Callback {
        void onSlideChanged(SlideData slideData);

        void onContentLoaded(DisplaySlideData result);

        /** For the split screen this display is a zone of: zone current of the available ones plays the playlists. */
        void updateZones(int current, int available, List playlists);

        /** For the split screen this display is a zone of: the items of the zone at zoneIndex. */
        void setZoneItems(int zoneIndex, List items);

        /** A touch on the slide; true when the display takes it (for its kiosk). */
        boolean onSlideTouched(SlideData slideData);
    }

    /**
     * Timers run on the main looper; the state below has no locking.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final PlayerConfig config;
    private final FragmentSwitcher switcher;
    private final DisplayData displayData;
    private final PlaybackControlNavView navView;
    private final TextView infoView;
    private final Callback callback;
    /**
     * Kept as fields, so removeCallbacks finds the very Runnable that was posted.
     */
    private final Runnable advance = this::onSlideEnd;
    private final Runnable hideNav = this::hideNav;

    private List<SlideData> slides = new ArrayList<>();
    private List<SlideData> playEvery = new ArrayList<>();
    private long totalTime;
    /**
     * -1 before the first slide and after stopPlayback.
     */
    private int index = -1;
    /**
     * -1, so the first play-every slide is 0 after the increment.
     */
    private int playEveryIndex = -1;
    private boolean showingPlayEvery;
    private SlideData current;
    private long slideDuration;
    private long slideStart;
    private long remaining;
    private boolean paused;
    private boolean stopped;
    private boolean released;

    private final AppPreferences appPreferences;

    public DisplayController(Context context, AppPreferences appPreferences, CoreDependencies coreDependencies,
                             PlayerConfig config, ViewGroup container, FragmentSwitcher switcher, DisplayData displayData,
                             PlaybackControlNavView navView, TextView infoView, Callback callback) {
        this.appPreferences = appPreferences;
        this.config = config;
        this.switcher = switcher;
        this.displayData = displayData;
        this.navView = navView;
        this.infoView = infoView;
        this.callback = callback;
        if (config != null && config.playbackControl) {
            // The nav view is set up only with playback control on; showNav calls are guarded the
            // same way.
            navView.setup(null, -1f, null, this);
        }
        container.setOnTouchListener(this::onTouch);
    }

    private boolean onTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (config != null && config.playbackControl) {
                showNav();
            }
            // Only a down event reaches the callback; other actions are left to the views.
            return current != null && callback.onSlideTouched(current);
        }
        return false;
    }

    private void showNav() {
        navView.show(config.navBar, isPlaying());
        handler.removeCallbacks(hideNav);
        // Each touch restarts the hide timer; 5 seconds gives 5000 ms.
        handler.postDelayed(hideNav, config.controlTimeoutSeconds * 1000L);
    }

    private void hideNav() {
        navView.hide();
    }

    /** A load result: the slides replace the ones playing; playback starts if it waited. */
    public void applyResult(DisplaySlideData result) {
        if (released || result == null) return;
        // Read before anything changes. A result that comes while a slide plays swaps the lists
        // without restarting; the new lists apply from the next slide.
        boolean waiting = isWaitingForContent();
        // Copies, so later changes to the result's lists do not reach playback.
        slides = new ArrayList<>((List<SlideData>) result.dataList);
        playEvery = result.playEvery != null ? new ArrayList<>((List<SlideData>) result.playEvery.dataList) : new ArrayList<>();
        totalTime = result.totalDataTimes;
        stopped = false;
        callback.onContentLoaded(result);
        AppLog.info("DisplayController::content " + slides.size() + " slides, " + playEvery.size() + " play-every");
        // With no slides, playback keeps waiting for the next result.
        if (waiting && !slides.isEmpty()) {
            start();
        }
    }

    /** True while nothing plays for want of slides. */
    public boolean isWaitingForContent() {
        return current == null;
    }

    /** Starts at the first slide, or with sync play at the slide the clock gives. */
    private void start() {
        showingPlayEvery = false;
        if (displayData.deviceData != null && displayData.deviceData.syncPlay && totalTime > 0) {
            // Slides of 5000, 3000 and 2000 ms give 10000 in all. A clock at 12500 mod 10000 is
            // 2500, so slide 0 shows for its last 2500 ms.
            long position = System.currentTimeMillis() % totalTime;
            for (int i = 0; i < slides.size(); i++) {
                long duration = slides.get(i).getDuration();
                // The last slide takes any remainder. Math.max keeps at least 1 ms, so the timer
                // still moves on.
                if (position < duration || i == slides.size() - 1) {
                    show(i, Math.max(1, duration - position));
                    return;
                }
                position -= duration;
            }
        }
        show(0, -1);
    }

    private void show(int newIndex, long duration) {
        // Drops a pending advance, so a jump does not also cut the new slide short.
        handler.removeCallbacks(advance);
        index = newIndex;
        current = slides.get(index);
        showSlide(current, index, slides.size(), duration);
    }

    private void showSlide(SlideData slide, int slideIndex, int total, long duration) {
        current = slide;
        // Each new slide may be held once for a split screen's primary zone.
        heldForPrimaryZone = false;
        // -1 means the slide's own duration; the sync start passes the time left instead.
        slideDuration = duration >= 0 ? duration : slide.getDuration();
        if (slideDuration <= 0) {
            // A slide without its own time shows for the app's slide duration (seconds).
            slideDuration = appPreferences.getSlideDuration() * 1000L;
        }
        AppLog.info("DisplayController::slide " + (slideIndex + 1) + "/" + total + " " + slide.getName()
                + " (" + slide.getClass().getSimpleName() + ") for " + slideDuration + " ms");
        switcher.show(slide, slideIndex, total);
        if (infoView.getVisibility() == View.VISIBLE) {
            infoView.setText(getCurrentDescription());
        }
        callback.onSlideChanged(slide);
        // Uptime is the clock Handler delays run on, so time left stays right when the wall clock
        // changes.
        slideStart = SystemClock.uptimeMillis();
        remaining = slideDuration;
        // A slide shown while paused keeps its full time until resume.
        if (!paused) {
            handler.postDelayed(advance, slideDuration);
        }
    }

    /** The slide's time is up: a play-every slide (in turn) if there are any, else the next. */
    private void onSlideEnd() {
        if (holdForPrimaryZone()) return;
        if (!showingPlayEvery && !playEvery.isEmpty()) {
            showingPlayEvery = true;
            // One play-every slide after each regular one, in turn. With two of them: A, P1, B,
            // P2, C, P1.
            playEveryIndex = (playEveryIndex + 1) % playEvery.size();
            showSlide(playEvery.get(playEveryIndex), playEveryIndex, playEvery.size(), -1);
            return;
        }
        showingPlayEvery = false;
        int next = index + 1;
        if (next >= slides.size()) {
            // Past the last slide the loop starts over, with sync play at the clock's place.
            start();
        } else {
            show(next, -1);
        }
    }

    /** Stops before a reload: the slides go and playback waits for new content. */
    public void stopPlayback() {
        handler.removeCallbacks(advance);
        stopped = true;
        // With current null, isWaitingForContent is true, so the next result with slides starts
        // playback.
        current = null;
        index = -1;
        switcher.clear();
    }

    public String getCurrentDescription() {
        return current != null ? current.getName() : "";
    }

    public ZoneProgress getZoneProgress() {
        return current != null ? new ZoneProgress(slideDuration, getRemaining()) : null;
    }

    /** The slide's time left, on the clock its timer runs on (the handler's uptime). */
    private long getRemaining() {
        // While paused, the time left was frozen at pause. Otherwise it counts down from
        // slideStart, never below 0.
        return paused ? remaining : Math.max(0, remaining - (SystemClock.uptimeMillis() - slideStart));
    }

    public boolean isPlaying() {
        return current != null && !paused && !stopped;
    }

    /** Holds the slide on screen with its time left. */
    public void pause() {
        updateState(true, true);
    }

    /** Goes on with the slide's time left. */
    public void resume() {
        updateState(false, true);
    }

    public void release() {
        released = true;
        // Drops every pending advance and nav hide; released also makes later results ignored.
        handler.removeCallbacksAndMessages(null);
    }

    public SlidePlayer getSlidePlayer() {
        Fragment fragment = switcher.getCurrent();
        return fragment instanceof SlidePlayer ? (SlidePlayer) fragment : null;
    }

    /** The WebView of the web slide on screen, or null. */
    public WebView getWebView() {
        Fragment fragment = switcher.getCurrent();
        return fragment instanceof WebSlideFragment ? ((WebSlideFragment) fragment).getWebView() : null;
    }

    /** Milliseconds into the loop: with sync play the clock's place, else from the first slide. */
    public long getElapsedTime() {
        if (current == null) return 0;
        long elapsed = slideDuration - getRemaining();
        for (int i = 0; i < index && i < slides.size(); i++) {
            // Durations of the regular slides before index. Slides of 5000 and 3000 ms, on slide 1
            // with 1000 ms gone, give 6000.
            elapsed += slides.get(i).getDuration();
        }
        return elapsed;
    }

    /** Starts the slides over. */
    public void reset() {
        if (!slides.isEmpty()) start();
    }

    @Override
    public void onPlayPause() {
        if (paused) resume(); else pause();
        // The bar shows again with the new state, and its hide timer restarts.
        showNav();
    }

    @Override
    public void onNext() {
        dispatchEvent(false, true);
    }

    @Override
    public void onPrevious() {
        dispatchEvent(true, true);
    }

    // Split screens, remote events and stop/go. A display that is a zone of a split screen hears
    // through the split screen of its zones' items (forwardZones, forwardZoneItems).
    private final Map<Integer, List> zoneItems = new HashMap<>();
    private int zoneCount;
    private boolean heldForPrimaryZone;

    /**
     * A split screen that follows its primary zone's timing (its getDuration() > 0 at the slide's
     * end) stays once more for that time, so the primary zone's slide is not cut.
     */
    private boolean holdForPrimaryZone() {
        Fragment fragment = switcher.getCurrent();
        long zoneTime = !heldForPrimaryZone && fragment instanceof SplitScreenController
                ? ((SplitScreenController) fragment).getDuration() : -1;
        // At most once per slide: showSlide resets heldForPrimaryZone, so the next end moves on.
        if (zoneTime <= 0) return false;
        heldForPrimaryZone = true;
        // Restarts the slide clock, so time left and pause cover the extra wait.
        slideStart = SystemClock.uptimeMillis();
        remaining = zoneTime;
        AppLog.info("DisplayController::held for the primary zone " + zoneTime + " ms");
        handler.postDelayed(advance, zoneTime);
        return true;
    }

    /** There are available zones; zone current plays the playlists. */
    public void onZonesChanged(int current, int available, List playlists) {
        zoneCount = available;
        onZoneItemsChanged(current, playlists);
    }

    public void onZoneItemsChanged(int zoneIndex, List items) {
        zoneItems.put(zoneIndex, items);
    }

    /** True when the zone is one of the available ones and its items are known. */
    public boolean hasZone(int zoneIndex) {
        // Needs both the count from onZonesChanged and known items for that zone.
        return zoneIndex < zoneCount && zoneItems.get(zoneIndex) != null;
    }

    /** Stops (the slide holds with its time left) or goes on; isVisible is passed to the slide. */
    public void updateState(boolean isStopped, boolean isVisible) {
        // A repeated request is ignored, so the time left is not taken twice.
        if (isStopped == paused) return;
        if (isStopped) {
            // Freezes the time left before the timer goes, so resume posts exactly that.
            remaining = getRemaining();
            handler.removeCallbacks(advance);
        } else if (current != null) {
            slideStart = SystemClock.uptimeMillis();
            handler.postDelayed(advance, remaining);
        }
        paused = isStopped;
        SlidePlayer slide = getSlidePlayer();
        if (slide != null) slide.setPaused(isStopped, isVisible);
        AppLog.info(isStopped ? "DisplayController::paused" : "DisplayController::resumed");
    }

    /** The previous (isLeft) or next slide; showControls shows the control bar. False with no slides. */
    public boolean dispatchEvent(boolean isLeft, boolean showControls) {
        if (slides.isEmpty()) return false;
        // A jump leaves any play-every slide; the rotation goes on after the next regular slide.
        showingPlayEvery = false;
        // Wraps both ways. With 4 slides, previous from 0 is (0 + 3) % 4 = 3, and next from 3 is
        // 0; from no slide (-1), next is 0.
        show((index + (isLeft ? slides.size() - 1 : 1)) % slides.size(), -1);
        if (showControls && config != null && config.playbackControl) showNav();
        return true;
    }
}
