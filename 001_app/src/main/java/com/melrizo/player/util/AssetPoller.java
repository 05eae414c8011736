package com.melrizo.player.util;

import com.melrizo.player.App;

import core.CoreDependencies;
import io.reactivex.Single;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

/**
 * Polls one server asset: fetches it at once, then again every poll interval, and hands each
 * result to {@link #onAssetFetched(Object)} on the main thread. A failed fetch is tried again
 * after the (longer) ensure interval.
 */
public abstract class AssetPoller {

    /** Used when the server config gives no interval (0 or less). */
    static final long DEFAULT_INTERVAL_SECONDS = 60;
    /**
     * Used when the server config gives no ensure interval (0 or less). It is the wait after a
     * failed fetch and is longer than the normal interval, 300 s against 60 s.
     */
    static final long DEFAULT_ENSURE_INTERVAL_SECONDS = 300;

    /** Intervals in seconds, and the asset to poll. */
    public static class PollConfig {
        public final long interval;
        public final long ensureInterval;
        public final String assetId;

        public PollConfig(long interval, long ensureInterval, String assetId) {
            // 0 or a negative value falls back to the defaults, so a poll is never set with no
            // delay or with a negative one.
            this.interval = interval > 0 ? interval : DEFAULT_INTERVAL_SECONDS;
            this.ensureInterval = ensureInterval > 0 ? ensureInterval : DEFAULT_ENSURE_INTERVAL_SECONDS;
            this.assetId = assetId;
        }

        @Override
        public String toString() {
            return "PollConfig{interval=" + interval + ", ensureInterval=" + ensureInterval
                    + ", assetId='" + assetId + "'}";
        }
    }

    protected final CoreDependencies coreDependencies;
    private PollConfig config;
    private Disposable pollDisposable;

    protected AssetPoller() {
        this(App.getInstance().coreDependencies);
    }

    protected AssetPoller(CoreDependencies coreDependencies) {
        this.coreDependencies = coreDependencies;
    }

    /** The request for the asset; it runs on the I/O scheduler. */
    protected abstract Single<?> fetchAsset(String assetId);

    /** Called on the main thread with each fetched asset. */
    protected abstract void onAssetFetched(Object asset);

    /**
     * Polling lasts from startPolling until stopPolling; config is non-null only in between.
     */
    public boolean isPolling() {
        return config != null;
    }

    /**
     * A new config always restarts, even when its values equal the old one's. The callbacks
     * compare configs by identity, not by value.
     */
    public void startPolling(PollConfig config) {
        // Disposes the previous chain first, so a fetch for the old config can't schedule more
        // polls.
        stopPolling();
        this.config = config;
        // Delay 0 means the first fetch starts at once, not after one interval.
        schedule(config, 0);
    }

    public void stopPolling() {
        // Cleared before disposing. A result already queued on the main thread then sees config !=
        // pollConfig and is dropped.
        config = null;
        if (pollDisposable != null) {
            pollDisposable.dispose();
            pollDisposable = null;
        }
    }

    private void schedule(PollConfig pollConfig, long delaySeconds) {
        // Only one timer or fetch is pending at a time. When called from inside a callback, this
        // disposes the chain that just delivered.
        if (pollDisposable != null) {
            pollDisposable.dispose();
        }
        // The timer, the subscription and so the fetch run on the I/O scheduler. Only the results
        // come to the main scheduler.
        pollDisposable = Single.timer(delaySeconds, TimeUnit.SECONDS, coreDependencies.ioScheduler())
                .flatMap(tick -> fetchAsset(pollConfig.assetId))
                .subscribeOn(coreDependencies.ioScheduler())
                .observeOn(coreDependencies.mainScheduler())
                .subscribe(asset -> {
                    // A result for a config that was stopped or replaced meanwhile is dropped.
                    if (config != pollConfig) {
                        return;
                    }
                    // The next poll is set before the asset is handed on. If onAssetFetched calls
                    // stopPolling or startPolling, that later call disposes this schedule and
                    // wins.
                    schedule(pollConfig, pollConfig.interval);
                    onAssetFetched(asset);
                }, error -> {
                    if (config != pollConfig) {
                        return;
                    }
                    AppLog.info("AssetPoller: fetch of " + pollConfig.assetId + " failed: " + error);
                    // A failure waits the ensure interval (300 s by default) instead of the poll
                    // interval, and polling goes on.
                    schedule(pollConfig, pollConfig.ensureInterval);
                });
    }
}
