package com.melrizo.player.view.display;

import M5.r;
import M5.v;

import P5.b;

import android.content.Context;

import androidx.databinding.ObservableBoolean;
import androidx.lifecycle.q;

import com.melrizo.player.util.NetworkUtils;
import com.melrizo.player.view.base.BaseViewModel;
import com.melrizo.player.view.base.EventSignal;
import com.melrizo.player.view.base.ViewModelContract;
import com.melrizo.player.vo.AppConfig;
import com.melrizo.player.vo.DisplayData;

import core.CoreDependencies;

import app.device.AppPreferences;

import monitor.ListenerRegistry;

import slide.DisplayDataDownloader;
import slide.DownloadProgress;
import slide.DownloadResult;
import slide.ProgressReporter;

import app.update.AppUpdater;

import java.util.concurrent.TimeUnit;

/**
 * Drives the display screen: loads display data off the main thread, retries failed loads, and
 * shows download progress and controls only when downloading and the download-status preference
 * are both on.
 */
public class DisplayViewModel extends BaseViewModel<ViewModelContract> implements ProgressReporter.Listener, ListenerRegistry.Listener {
    private final DisplayData displayData;
    private final ProgressReporter dataLoader;
    public final AppUpdater appConfigRepository;
    private final AppPreferences playerController;
    private final ListenerRegistry listenerRegistry;
    private AppConfig config;
    private boolean connected;

    public final ObservableBoolean showPrimaryControls = new ObservableBoolean();
    public final ObservableBoolean showSecondaryControls = new ObservableBoolean();

    public final q statusLiveData = new q();
    public final q progressLiveData = new q();
    public final q loadingLiveData = new q();

    private b hideDisposable;
    private b retryDisposable;
    private int retryCount;
    private boolean startPlaylistPending;
    public boolean downloading;

    private final EventSignal playerEvents = new EventSignal();

    public DisplayViewModel(Context context, CoreDependencies appModule, AppUpdater appConfigRepository, AppPreferences playerController,
                            DisplayData displayData, boolean startPlaylist, boolean downloading) {
        super(context, appModule);

        this.appConfigRepository = appConfigRepository;
        this.playerController = playerController;
        this.displayData = displayData;
        // Only a playlist can start pending; for any other content the secondary controls are
        // always the ones shown.
        this.startPlaylistPending = displayData.isPlaylist() && startPlaylist;
        this.downloading = downloading;

        this.listenerRegistry = new ListenerRegistry(appModule, this);
        this.dataLoader = new ProgressReporter(appModule.mainScheduler(), this);
    }

    private void dispose(b disposable) {
        // Skips null or already disposed handles so this can be called before the first load or
        // twice in a row.
        if (disposable != null && !disposable.d()) {
            disposable.h();
        }
    }

    private void handleResult(DownloadResult result) {
        showControls();
        publishStatus(result);

        // Retries stop after five attempts; reload() resets the count, so a manual reload gets
        // five more.
        if (result.shouldRetry && retryCount < 5) {
            retryCount++;
            // Reads config at call time, so an interval passed to setConfig applies to the next
            // retry.
            scheduleLoad(config.getDownloadRetryInterval());
        }
    }

    private v fetchPlayback(DisplayData displayData) {
        // Uses the connectivity state captured in create(); it is not re-read per load.
        return new DisplayDataDownloader(displayData, connected, dataLoader).create();
    }

    private void onSubscribed(b disposable) {
        hideControls();
    }

    private void onError(Throwable error) {
        clearLoading();
    }

    private void onFinished(DownloadResult result) {
        clearLoading();
    }

    private static void clearFlag(ObservableBoolean observable) {
        observable.i(false);
    }

    private void scheduleLoad(int delaySeconds) {
        // Drops any pending delayed load first so a reload during a retry wait leaves only one
        // load scheduled.
        dispose(retryDisposable);

        addDisposable(retryDisposable = r.s(displayData)
                .g(delaySeconds, TimeUnit.SECONDS)
                .q(this::fetchPlayback)
                .F(coreDependencies.ioScheduler())
                .v(coreDependencies.mainScheduler())
                .l(this::onSubscribed)
                .j(this::onError)
                .m(result -> onFinished((DownloadResult) result))
                .C(result -> handleResult((DownloadResult) result)));
    }

    private void clearLoading() {
        loadingLiveData.j(false);
    }

    private void hideControls() {
        if (downloading && playerController.isDownloadStatusEnabled()) {
            dispose(hideDisposable);
            showPrimaryControls.i(false);
            showSecondaryControls.i(false);
            loadingLiveData.j(false);
        }
    }

    private void publishStatus(DownloadResult status) {
        statusLiveData.j(status);
    }

    private void showControls() {
        if (downloading && playerController.isDownloadStatusEnabled()) {
            // The first result after construction with a pending playlist shows the primary
            // controls; every later result shows the secondary ones.
            ObservableBoolean activeState = startPlaylistPending ? showPrimaryControls : showSecondaryControls;
            startPlaylistPending = false;

            activeState.i(true);
            // Hide the shown controls again after five seconds
            addDisposable(hideDisposable = M5.a_2.s(5L, TimeUnit.SECONDS)
                    .m(coreDependencies.mainScheduler())
                    .o(() -> clearFlag(activeState)));
        }
    }

    @Override
    protected void release() {
        super.release();
        dataLoader.release();
    }

    public Object getCurrentContent() {
        // Matching is case-insensitive; any other or null type yields null.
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
        // Resets the retry budget so a fresh load is not cut short by failures from an earlier
        // one.
        retryCount = 0;
        scheduleLoad(0);
    }

    @Override
    public void create() {
        super.create();

        // Config and connectivity must be set before reload(), since the load and its retry delay
        // read them.
        config = appConfigRepository.getSettings().convertToAppConfig();
        connected = NetworkUtils.isConnected();

        listenerRegistry.register(this);
        reload();
    }

    @Override
    public void destroy() {
        super.destroy();
        listenerRegistry.unregister(this);
    }

    public void setConfig(AppConfig config) {
        this.config = config;
    }

    public void onProgress(DownloadProgress progress) {
        if (downloading && playerController.isDownloadStatusEnabled()) {
            loadingLiveData.j(true);
            progressLiveData.j(progress);
        }
    }

    public void onScreenVisible(boolean visible) {
        // Nothing happens when visibility matches the stored connectivity flag; otherwise only a
        // change to not visible fires a player event.
        if (connected == visible) {
            return;
        }

        if (!visible) {
            playerEvents.call();
        }
    }
}
