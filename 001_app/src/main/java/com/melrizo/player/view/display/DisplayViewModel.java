/*
 * Loads a display's slide data and publishes results, progress and loading state for the fragment,
 * and raises a player event when the network is reported lost. create() reads the device config
 * and connectivity, registers the network monitor and starts the first load. Each load waits a
 * given number of seconds, replaces any pending load and, on a failed result, schedules itself
 * again up to five times. While downloading status is on, a load hides the control overlays when
 * it starts and shows one of them for five seconds when it ends.
 */
package com.melrizo.player.view.display;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.disposables.Disposable;

import android.content.Context;

import androidx.databinding.ObservableBoolean;
import androidx.lifecycle.MutableLiveData;

import com.melrizo.player.util.NetworkUtils;
import com.melrizo.player.view.base.BaseViewModel;
import com.melrizo.player.view.base.EventSignal;
import com.melrizo.player.view.base.ViewModelContract;
import com.melrizo.player.vo.AppConfig;
import com.melrizo.player.vo.DisplayData;

import core.CoreDependencies;

import app.device.AppPreferences;

import monitor.NetworkMonitor;

import app.slide.DisplaySlideData;
import app.slide.DisplaySlideLoader;
import app.slide.EventSource;
import app.slide.SlideProgressEvent;

import app.update.AppUpdater;

import java.util.concurrent.TimeUnit;

public class DisplayViewModel extends BaseViewModel<ViewModelContract> implements EventSource.Listener, NetworkMonitor.Listener {
    private final DisplayData displayData;
    /**
     * Created with the main scheduler and this object as its listener, and handed to every loader
     * built in fetchPlayback.
     */
    private final EventSource progressEvents;
    public final AppUpdater appConfigRepository;
    private final AppPreferences appPreferences;
    private final NetworkMonitor networkMonitor;
    /**
     * Set in create() before the first load and replaced by setConfig; handleResult reads its
     * retry interval, so it must be set before a failed result arrives.
     */
    private AppConfig config;
    private boolean connected;

    public final ObservableBoolean showPrimaryControls = new ObservableBoolean();
    public final ObservableBoolean showSecondaryControls = new ObservableBoolean();

    public final MutableLiveData<DisplaySlideData> statusLiveData = new MutableLiveData<>();
    public final MutableLiveData<SlideProgressEvent> progressLiveData = new MutableLiveData<>();
    public final MutableLiveData<Boolean> loadingLiveData = new MutableLiveData<>();

    private Disposable hideDisposable;
    private Disposable retryDisposable;
    /**
     * Counts retries since the last reload(); handleResult schedules no more once it reaches 5.
     */
    private int retryCount;
    /**
     * True only for a playlist started with startPlaylist set; the first overlay shown consumes
     * it.
     */
    private boolean startPlaylistPending;
    public boolean downloading;

    private final EventSignal playerEvents = new EventSignal();

    public DisplayViewModel(Context context, CoreDependencies coreDependencies, AppUpdater appConfigRepository, AppPreferences appPreferences,
                            DisplayData displayData, boolean startPlaylist, boolean downloading) {
        super(context, coreDependencies);

        this.appConfigRepository = appConfigRepository;
        this.appPreferences = appPreferences;
        this.displayData = displayData;
        this.startPlaylistPending = displayData.isPlaylist() && startPlaylist;
        this.downloading = downloading;

        this.networkMonitor = new NetworkMonitor(coreDependencies, this);
        this.progressEvents = new EventSource(coreDependencies.mainScheduler(), this);
    }

    private void dispose(Disposable disposable) {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }

    private void handleResult(DisplaySlideData result) {
        showControls();
        publishStatus(result);

        // With retryCount 0, a failed result raises it to 1 and schedules another load; after the
        // fifth retry also fails, nothing more is scheduled until reload() resets the count.
        if (result.hasFailed && retryCount < 5) {
            retryCount++;
            scheduleLoad(config.getDownloadRetryInterval());
        }
    }

    private SingleSource<DisplaySlideData> fetchPlayback(DisplayData displayData) {
        // Each load builds a new loader with the current connectivity flag and the shared progress
        // source.
        return (SingleSource<DisplaySlideData>) new DisplaySlideLoader(displayData, connected, progressEvents).create();
    }

    private void onSubscribed(Disposable disposable) {
        hideControls();
    }

    private void onError(Throwable error) {
        clearLoading();
    }

    private void onFinished(DisplaySlideData result) {
        clearLoading();
    }

    private static void clearFlag(ObservableBoolean observable) {
        observable.set(false);
    }

    private void scheduleLoad(int delaySeconds) {
        // Keeps a single pending load: the previous timer or load is disposed before the new one
        // is queued.
        dispose(retryDisposable);

        // Results and the finish and error callbacks are observed on the main scheduler, which the
        // setValue calls on the LiveData fields need.
        addDisposable(retryDisposable = Single.just(displayData)
                .delay(delaySeconds, TimeUnit.SECONDS)
                .flatMap(this::fetchPlayback)
                .subscribeOn(coreDependencies.ioScheduler())
                .observeOn(coreDependencies.mainScheduler())
                .doOnSubscribe(this::onSubscribed)
                .doOnError(this::onError)
                .doOnSuccess(this::onFinished)
                .subscribe(this::handleResult));
    }

    private void clearLoading() {
        loadingLiveData.setValue(false);
    }

    private void hideControls() {
        // Overlay changes happen only while downloading and while the downloading-status
        // preference is on; a pending five-second hide is cancelled before both overlays are
        // cleared.
        if (downloading && appPreferences.isDownloadingStatusEnabled()) {
            dispose(hideDisposable);
            showPrimaryControls.set(false);
            showSecondaryControls.set(false);
            loadingLiveData.setValue(false);
        }
    }

    private void publishStatus(DisplaySlideData status) {
        statusLiveData.setValue(status);
    }

    private void showControls() {
        if (downloading && appPreferences.isDownloadingStatusEnabled()) {
            // The first overlay shown after a playlist start is the primary one; every later one
            // is secondary, because the flag is cleared here.
            ObservableBoolean activeState = startPlaylistPending ? showPrimaryControls : showSecondaryControls;
            startPlaylistPending = false;

            activeState.set(true);
            // Hide the shown controls again after five seconds
            addDisposable(hideDisposable = Completable.timer(5L, TimeUnit.SECONDS)
                    .observeOn(coreDependencies.mainScheduler())
                    .subscribe(() -> clearFlag(activeState)));
        }
    }

    @Override
    protected void release() {
        super.release();
        progressEvents.release();
    }

    public Object getCurrentContent() {
        // Content follows currentType, compared case-insensitively; any other type gives null.
        if ("asset".equalsIgnoreCase(displayData.currentType)) {
            return displayData.asset;
        }

        if ("playlist".equalsIgnoreCase(displayData.currentType)) {
            return displayData.playlist;
        }

        return null;
    }

    public EventSignal getPlayerEvents() {
        return playerEvents;
    }

    public void reload() {
        retryCount = 0;
        // Resets the retry budget and loads with no delay.
        scheduleLoad(0);
    }

    @Override
    public void create() {
        super.create();

        // Config and connectivity are read before reload(), because a failed first result needs
        // the config's retry interval.
        config = appConfigRepository.getDeviceConfig().convertToAppConfig();
        connected = NetworkUtils.isConnected();

        networkMonitor.register(context);
        reload();
    }

    @Override
    public void destroy() {
        super.destroy();
        networkMonitor.unregister(context);
    }

    public void setConfig(AppConfig config) {
        this.config = config;
    }

    /**
     * Progress is published only under the same downloading-status condition as the overlays;
     * otherwise it is dropped.
     */
    public void onProgress(SlideProgressEvent progress) {
        if (downloading && appPreferences.isDownloadingStatusEnabled()) {
            loadingLiveData.setValue(true);
            progressLiveData.setValue(progress);
        }
    }

    public void onNetworkChanged(boolean isConnected) {
        // Nothing happens when the state matches the stored connectivity flag; otherwise only a
        // change to not connected fires a player event.
        if (connected == isConnected) {
            return;
        }

        if (!isConnected) {
            // DisplayFragment observes this signal and restarts playback on each call.
            playerEvents.call();
        }
    }
}
