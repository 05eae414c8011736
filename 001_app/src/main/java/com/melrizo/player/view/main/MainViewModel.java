/*
 * Drives the player's main screen. It holds the device, the device request and the app config, and
 * turns them into data-binding fields (paired, error, pairing code, content shown, offline) and
 * view calls. create() loads cached state from the preference store. start() registers monitors
 * and either shows the offline error or resumes server work or pairing, and stop() undoes what
 * start() set up. Device updates arrive through the store's observeDevice stream and pass through
 * applyDevice, which refreshes the dependent components before deciding whether to redraw. Network
 * calls run on the io scheduler and their results are handled on the main scheduler.
 */
package com.melrizo.player.view.main;

import mainview.MainEventListener;

import io.reactivex.Flowable;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import org.reactivestreams.Publisher;

import app.network.ProfileInfo;
import app.network.ProfileRepository;

import update.UpdateChecker;

import app.update.AppUpdater;

import binder.ViewBinder;

import app.backgroundmusic.AudioOutputManager;
import app.backgroundmusic.BackgroundMusicManager;
import app.device.AppPreferences;
import app.device.DeviceIdentity;
import app.slide.StorageManager;
import app.slide.PlaylistRequest;
import command.CommandResponder;
import app.socket.DeviceSocketApi;
import common.Analytics;
import app.wiring.BoolIds;
import app.wiring.DrawableIds;
import app.wiring.ErrorHandler;
import app.wiring.StringIds;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableField;
import androidx.databinding.ObservableFloat;

import monitor.NetworkMonitor;
import monitor.ScreenMonitor;

import csv.PlaybackTracker;

import core.CoreDependencies;

import camera.CameraManager;

import datasource.DataSource;

import diagnostics.StateSnapshot;

import display.AppSettings;
import display.InfoDisplayController;
import display.DisplayStore;

import source.ClockSource;
import source.ConfigSource;
import source.DisplaySource;
import source.StatusSource;

import player.PlaybackController;
import player.WakeLockManager;

import remote.RemoteDataSource;

import syncplay.PlayerListener;
import syncplay.SyncPlayer;

import status.StatusReporter;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.melrizo.player.App;
import com.melrizo.player.data.RequestProxy;
import com.melrizo.player.data.WorkerController;
import com.melrizo.player.data.remote.RetrofitException;
import com.melrizo.player.data.updater.AppVersionLatestEx;
import com.melrizo.player.data.updater.UpdateAppWorker;
import com.melrizo.player.util.AppLog;
import com.melrizo.player.util.ComManager;
import config.ConfigStore;
import com.melrizo.player.util.DeviceLogger;
import com.melrizo.player.util.DiagnosticsLogger;
import com.melrizo.player.util.EsperApi;
import com.melrizo.player.util.FileUtils;
import com.melrizo.player.util.LaunchUtils;
import com.melrizo.player.util.NameUtils;
import com.melrizo.player.util.NetworkUtils;
import com.melrizo.player.util.PairingStore;
import com.melrizo.player.util.ScreenUtils;
import com.melrizo.player.util.SignatureUtil;
import com.melrizo.player.util.SyncTimeManager;
import com.melrizo.player.util.provisioning.ProvisioningController;
import com.melrizo.player.util.synctime.client.Host;
import com.melrizo.player.view.base.BaseViewModel;
import com.melrizo.player.vo.AppConfig;
import com.melrizo.player.vo.AutoPairData;
import com.melrizo.player.vo.AutoUpdate;
import com.melrizo.player.vo.KioskAsset;
import com.melrizo.player.vo.ComConnection;
import com.melrizo.player.vo.CommandExecution;
import com.melrizo.player.vo.Device;
import com.melrizo.player.vo.DeviceConfig;
import com.melrizo.player.vo.DeviceRequest;
import com.melrizo.player.vo.DeviceRest;
import com.melrizo.player.vo.DisplayStandaloneData;
import com.melrizo.player.vo.ErrorObject;
import com.melrizo.player.vo.EsperInfo;
import com.melrizo.player.vo.LaunchReason;
import com.melrizo.player.vo.PlayerData;
import com.melrizo.player.vo.PowerByMelriZo;
import com.melrizo.player.vo.UpdateDeviceFeature;

import java.security.cert.CertificateNotYetValidException;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/**
 * Acts as the listener for network, screen, storage, sync-time, kiosk, playback, worker and
 * audio-output callbacks. Many handlers return early unless isForeground is set, so events after
 * stop() have no effect.
 */
public class MainViewModel extends BaseViewModel<MainEventListener> implements
  ViewBinder.Listener,
  NetworkMonitor.Listener,
  ProvisioningController.Listener,
  DataSource.Listener,
  PlayerListener,
  StorageManager.StorageListener,
  SyncTimeManager.Listener,
  KioskView.KioskListener,
  PlaybackController.Listener,
  WorkerController.Listener,
  ScreenMonitor.Listener,
  AudioOutputManager.AudioOutputListener {

  // DataBinding
  public final ObservableFloat scale = new ObservableFloat(0.0f);
  /**
   * Set by showPairedScreen. Cleared when the pairing code is shown or the device becomes
   * unpaired. handleDeviceChange reads it to detect a paired-to-unpaired transition.
   */
  public final ObservableBoolean isPaired = new ObservableBoolean();
  /**
   * Set by showError and showPairingCode. Nothing in this class sets it back to false; clearError
   * resets only errorObject.
   */
  public final ObservableBoolean hasError = new ObservableBoolean();
  /**
   * Filled from deviceRequest.pairingCode by showPairingCode.
   */
  public final ObservableField<String> pairingCode = new ObservableField<>();
  /**
   * Filled only when the show_auto_pairing_url resource flag is on.
   */
  public final ObservableField<String> autoPairingUrl = new ObservableField<>();
  /**
   * Holds the text set by showVersionError, which getVersionMessage returns.
   */
  public final ObservableField<String> errorMessage = new ObservableField<>();
  /**
   * The error currently shown; null means none. showError sets it, and clearError and
   * showStandaloneDisplay reset it to null.
   */
  public final ObservableField<ErrorObject> errorObject = new ObservableField<>();

  /**
   * Cleared in onCleared and in restartPlayer. The device, offline-timer and preload subscriptions
   * are kept in their own fields and disposed separately.
   */
  public final CompositeDisposable disposables = new CompositeDisposable();
  /**
   * A random UUID for each view model. It tags log lines and keys this instance's sync-play
   * membership, playback tracking and worker configs.
   */
  public final String sessionId;

  /**
   * Set true when content, a placeholder, the standalone view, the account-expired page or an
   * assigned device's no-content page goes up. Set false on the paired screen, the pairing code,
   * an admin connection and an unassigned device.
   */
  public final ObservableBoolean isContentShown = new ObservableBoolean();
  /**
   * Becomes true only through checkOfflineState, after a one-minute timer, while the indicator
   * setting is on and the network is still down.
   */
  public final ObservableBoolean isOffline = new ObservableBoolean(false);

  /**
   * Persists the device, device request, device config, orientation and auto-update choice. Its
   * clear() runs before a refresh, a server change or a restart.
   */
  private final AppUpdater preferenceStore;
  private final AppPreferences settings;
  private final RequestProxy requestProxy;
  private final DeviceIdentity deviceIdStore;
  private final SyncTimeManager syncTimeManager;
  private final UpdateChecker updateChecker;
  public final RemoteDataSource remoteDataSource;
  public final CameraManager localDataSource;
  private final WakeLockManager wakeLockManager;
  public final ComManager comManager;
  /**
   * Resource flag read once in the constructor. It gates sync-time listening, COM configuration,
   * provisioning and the pairing rule in canProceedToPlayer.
   */
  private final boolean hasSyncPlay;
  private final SyncPlayer syncPlayer;
  public final AudioOutputManager audioOutputManager;
  private final StatusReporter statusReporter;
  private final ScreenMonitor screenMonitor;
  private final NetworkMonitor networkMonitor;
  private final InfoDisplayController infoDisplayController;
  private final PlaybackController playbackController;
  private final StorageManager storageManager;
  public final PlaybackTracker playbackTracker;
  private final Analytics analytics;
  private final WorkerController workerController;
  public final BackgroundMusicManager backgroundMusicManager;
  public final ProfileRepository profileRepository;
  private final EsperApi esperApi;
  public final ObservableBoolean isSettingsLocked;
  /**
   * Resource flags that pick the style of the offline error in showErrorIfNeeded. hasNetworkType
   * also gates screen sharing and provisioning.
   */
  private final boolean hasImageType;
  private final boolean hasTextType;
  private final boolean hasNetworkType;

  private final ProvisioningController provisioningController;

  /**
   * Cached state loaded in create(). deviceRequest.UUID keys most server calls, and several
   * methods read it without a null check, so they rely on a request already being stored.
   */
  private DeviceRequest deviceRequest;
  private Device device;
  private AppConfig appConfig;

  /**
   * Last known connectivity. start() sets it, and onNetworkChanged updates it while ignoring
   * repeated values.
   */
  private boolean isNetworkConnected;
  /**
   * Sent to analytics when background tasks start; setLaunchReason can replace it.
   */
  private String launchReason = LaunchReason.USER_OR_SYSTEM.getValue();

  /**
   * True between start() and stop(). applyDevice reads it too, so device emissions are dropped
   * while it is false.
   */
  private boolean isForeground;
  private boolean isStandaloneMode;
  /**
   * Hold subscriptions that must be cancelled or replaced on their own. Each is disposed before a
   * new one of its kind is started.
   */
  private Disposable autoPairSubscription;
  private Disposable preloadDisposable;
  private Disposable intervalSubscription;
  private Disposable deviceSubscription;
  private Disposable deviceRequestSubscription;
  /**
   * Bounds the device-request retry loop. The error stream is zipped with a range of this many
   * numbers, so retries end once the range is used up.
   */
  private final int maxRetries = 15;

  /**
   * Builds most collaborators here and passes this as their listener. syncPlayer, storageManager
   * and playbackTracker are shared instances taken from the App singleton. Monitors and listeners
   * are registered later, in start().
   */
  public MainViewModel(Context context, CoreDependencies coreDependencies, AppUpdater appUpdater, DeviceIdentity deviceIdentity, RequestProxy proxy, UpdateChecker updateChecker, AppPreferences settings, SyncTimeManager syncTimeManager,
                       EsperApi esperApi, DeviceSocketApi socketClient, ProfileRepository profileRepository, ConfigStore configStore, Analytics analytics) {
    super(context, coreDependencies);
    this.sessionId = UUID.randomUUID().toString();
    AppLog.info("MainViewModel::init " + this.sessionId);

    this.preferenceStore = appUpdater;
    deviceIdStore = deviceIdentity;
    requestProxy = proxy;
    this.updateChecker = updateChecker;
    this.settings = settings;
    this.syncTimeManager = syncTimeManager;
    this.esperApi = esperApi;
    this.analytics = analytics;
    this.wakeLockManager = new WakeLockManager(context);
    statusReporter = new StatusReporter(context, analytics, coreDependencies, wakeLockManager);
    networkMonitor = new NetworkMonitor(coreDependencies, this);
    screenMonitor = new ScreenMonitor(coreDependencies, this);
    workerController = new WorkerController(sessionId, socketClient, proxy, appUpdater, coreDependencies, wakeLockManager, profileRepository, settings, this);
    this.profileRepository = profileRepository;
    provisioningController = new ProvisioningController(context, coreDependencies, settings, appUpdater, proxy, this);
    remoteDataSource = new RemoteDataSource(configStore, this);
    comManager = new ComManager(context);
    localDataSource = new CameraManager(this);
    // Shared across view models, so stop() only removes this listener and leaves this session.
    syncPlayer = App.getInstance().syncPlayer;
    audioOutputManager = new AudioOutputManager(context);
    // DisplaySource reads the device through getCurrentDevice at call time, so later device
    // updates reach it without rebuilding the controller.
    infoDisplayController = new InfoDisplayController(coreDependencies, new DisplayStore(coreDependencies),
      new DisplaySource(coreDependencies, this::getCurrentDevice, new StatusSource(), new ClockSource(),
        new ConfigSource()), new AppSettings(App.getInstance()), audioOutputManager);

    // These resource flags are read once and fixed for the life of this view model.
    hasSyncPlay = context.getResources().getBoolean(BoolIds.has_sync_play);

    hasImageType = context.getResources().getBoolean(BoolIds.has_image_type);
    hasTextType = context.getResources().getBoolean(BoolIds.has_text_type);
    hasNetworkType = context.getResources().getBoolean(BoolIds.has_network_type);

    playbackController = new PlaybackController(coreDependencies, wakeLockManager, comManager, scale, hasSyncPlay, this);
    storageManager = App.getInstance().storageManager;
    playbackTracker = App.getInstance().playbackTracker;
    backgroundMusicManager = new BackgroundMusicManager(context, appUpdater);
    isSettingsLocked = new ObservableBoolean(ScreenUtils.isSettingsLocked());
  }

  /**
   * A null argument keeps the current reason, which defaults to the user-or-system value.
   */
  public void setLaunchReason(String launchReason) {
    if (launchReason != null) this.launchReason = launchReason;
  }

  @Override
  protected void onCleared() {
    super.onCleared();
    AppLog.info("MainViewModel::onCleared " + sessionId);
    // Disposes every subscription held in the composite. The field-held subscriptions are disposed
    // in stop().
    disposables.clear();
  }

  /**
   * Auto-pairs using a code. The id from getOrCreateDeviceId is sent with the code, and
   * applyRestForCpu accepts the reply only if its cpuid matches that id.
   */
  public void pairWithCode(String code) {
    String deviceId = getOrCreateDeviceId();
    AutoPairData autoPairData = AutoPairData.generate(deviceId, code);

    // Only one auto-pair attempt runs at a time. Calling again cancels the earlier one, including
    // any pending retry timer.
    disposeIfActive(autoPairSubscription);

    // doOnError sits before retryWhen, so every failed attempt shows the auto-pair error (unless
    // the cause is NoSuchElementException). retryWhenFlow then retries after 4 seconds. A
    // NoSuchElementException cause ends the chain in handleDeviceError, which falls back to a
    // device request.
    addDisposable(autoPairSubscription = requestProxy.autoPair(autoPairData)
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .doOnError(throwable -> showDeviceError(throwable))
      .retryWhen(this::retryWhenFlow)
      .subscribe(deviceRest -> applyRestForCpu(deviceId, deviceRest),
        throwable -> handleDeviceError(throwable)));
  }

  /**
   * Switching standalone off cancels auto-pair and worker jobs, then re-runs the connection logic
   * as start() does.
   */
  public void updateDisplayFlag(boolean isStandalone) {
    this.isStandaloneMode = isStandalone;

    refreshPlayerState();

    if (!isStandalone) {
      stopPlayback();
      handleConnectionState();
    }
  }

  public void checkAndRecoverAppWorking(boolean isNoFragment) {
    AppLog.debug("MainViewModel::checkAndRecoverAppWorking " + sessionId + ", mIsForeground: " + isForeground + ", isNetworkConnected: " + isNetworkConnected + ", isDeviceRequested: " + hasPairingRequest() + ", isDevicePaired: " + isDevicePaired() + ", isNoFragment: " + isNoFragment);

    // Nothing is recovered while in the background.
    if (!isForeground) return;

    // Worker recovery needs only a network and a complete device request. The device does not have
    // to be paired.
    if (isNetworkConnected && hasPairingRequest()) {
      int apiTimeOut = getApiTimeout();
      int apiRetry = getApiRetry();
      boolean isNotCache = isNotCache();
      int cacheSize = getCacheSize();

      WorkerController.WorkConfig config = new WorkerController.WorkConfig(
        deviceRequest.UUID, isNotCache, apiTimeOut, apiRetry, cacheSize, isPaired);
      workerController.checkAndRecover(config);
    }

    // isNoFragment lets the caller ask for a redraw when no content is on screen. The redraw
    // happens only in standalone mode or for a paired device.
    if (isNoFragment && (isStandaloneMode || isDevicePaired())) {
      refreshDisplay();
    }
  }

  /**
   * Player data pushed from outside is drawn only for a paired device, and it skips the remote and
   * local lookups in renderContent.
   */
  public void updatePlayerData(PlayerData playerData) {
    if (isDevicePaired()) {
      renderContent(false, playerData);
    }
  }

  /**
   * The version string passed here is the same one checkMinVersion compares against. Success
   * messages go to the device log, and an AppVersionLatestEx becomes errorMessage through
   * showVersionError.
   */
  public void checkAppVersion() {
    addDisposable(updateChecker.checkForUpdate(context, "5.19.20")
      .subscribeOn(coreDependencies.ioScheduler())
      .observeOn(coreDependencies.mainScheduler())
      .doOnSubscribe(disposable -> showLoading())
      .doFinally(this::hideLoading)
      .subscribe(message -> DeviceLogger.log(context, message), throwable -> showVersionError(throwable)));
  }

  /**
   * Saves the fetched device into the preference store and ignores the result. The screen changes
   * only if the store's observeDevice stream then emits the saved device into applyDevice.
   */
  public void refreshDevice() {
    addDisposable(requestProxy.fetchDevice(deviceRequest.UUID)
      .flatMap(this::saveDeviceRest)
      .subscribeOn(coreDependencies.ioScheduler())
      .observeOn(coreDependencies.mainScheduler())
      .doOnSubscribe(disposable -> showLoading())
      .doFinally(this::hideLoading)
      .subscribe(ignore -> {}));
  }

  /**
   * With no device loaded, or when the on/off state matches the device, only the update worker is
   * rescheduled. For example, changing the time while staying on makes no server call. A changed
   * off flag is sent to the server first, and updateAutoUpdateFeature then reschedules and saves
   * the returned device.
   */
  public void setAutoUpdate(AutoUpdate autoUpdate) {
    boolean isDisableAutoUpdate = autoUpdate.isOff();
    if (device == null || isDisableAutoUpdate == device.isDisableAutoUpdate()) {
      UpdateAppWorker.schedule(context, autoUpdate);
      return;
    }

    UpdateDeviceFeature info = new UpdateDeviceFeature();
    info.isDisableAutoUpdate = isDisableAutoUpdate;

    addDisposable(requestProxy.updateFeature(deviceRequest.UUID, info)
      .subscribeOn(coreDependencies.ioScheduler())
      .observeOn(coreDependencies.mainScheduler())
      .doOnSubscribe(disposable -> showLoading())
      .doFinally(this::hideLoading)
      .subscribe(deviceRest -> updateAutoUpdateFeature(autoUpdate, deviceRest)));
  }

  /**
   * Stored locally first. The server gets the inverse flag, isDownloadingStatusDisabled, so
   * enabling sends false.
   */
  public void setDownloadingStatusEnabled(boolean enable) {
      settings.setDownloadingStatusEnabled(enable);

      UpdateDeviceFeature info = new UpdateDeviceFeature();
      info.isDownloadingStatusDisabled = !enable;

      addDisposable(requestProxy.updateFeature(deviceRequest.UUID, info)
        .subscribeOn(coreDependencies.ioScheduler())
        .subscribe());
  }

  /**
   * The host is ignored unless the current device has sync play on.
   */
  public void setSyncHost(Host host) {
    if (device != null && device.syncPlay) {
      syncPlayer.setHost(host);
    }
  }

  /**
   * Both the result and any error are discarded.
   */
  public void updateApiSettings(int apiTimeOut, int apiRetry) {
    addDisposable(requestProxy.updateApiSettings(deviceRequest.UUID, apiTimeOut, apiRetry)
      .subscribeOn(coreDependencies.ioScheduler())
      .subscribe(ignore -> {},
        throwable -> {}));
  }

  /**
   * Applies the indicator locally at once, which may start or cancel the offline timer, and then
   * tells the server.
   */
  public void setOfflineIndicatorEnabled(boolean isEnable) {
      settings.setOfflineIndicatorEnabled(isEnable);
      updateOfflineIndicator(isEnable);

      UpdateDeviceFeature info = new UpdateDeviceFeature();
      info.isDisplayOfflineIndicator = isEnable;

      addDisposable(requestProxy.updateFeature(deviceRequest.UUID, info)
        .subscribeOn(coreDependencies.ioScheduler())
        .subscribe());
  }

  /**
   * Stores the orientation and applies it to the view before the server call, so the screen does
   * not wait on the network.
   */
  public void updateOrientation(String orientation) {
    preferenceStore.setOrientation(orientation);
    MainEventListener view = getView();
    if (view != null) view.setOrientation(orientation);

      addDisposable(requestProxy.updateOrientation(deviceRequest.UUID, orientation)
        .subscribeOn(coreDependencies.ioScheduler())
        .subscribe());
  }

  /**
   * Position updates go to the shared sync player only when the device has sync play on, keyed by
   * this session.
   */
  public void syncPosition(int seconds) {
    if (device != null && device.syncPlay) {
      syncPlayer.updatePosition(sessionId, seconds);
    }
  }

  /**
   * The stored user id is decoded on the io scheduler and shown as the display title on the main
   * thread.
   */
  public void loadDisplayTitle() {
      addDisposable(Single.fromCallable(this::getDecodedUserId)
        .subscribeOn(coreDependencies.ioScheduler())
        .observeOn(coreDependencies.mainScheduler())
        .doOnSubscribe(disposable -> showLoading())
        .doFinally(this::hideLoading)
        .subscribe(this::setDisplayTitle));
  }

  /**
   * The choice is persisted, so create() restores it through settings.isKeepAwake().
   */
  public void setScreenOn(boolean isScreenOn) {
    settings.setKeepAwake(isScreenOn);
    if (isScreenOn) {
      wakeLockManager.acquire();
    } else {
      wakeLockManager.release();
    }
  }

  /**
   * Responds with an error and returns false when in the background or no device is loaded. The OK
   * response is sent when the clear step succeeds, before the 2 second delay; a failed clear gets
   * the error response alone.
   */
  public boolean executeRefresh(CommandResponder execution) {
    if (!isForeground || device == null) {
      execution.respond(CommandExecution.RESPONSE_ERROR);
      return false;
    }

    // The first observeOn brings the completion to the main thread so the OK reply is sent there.
    // delay then moves emissions to its own scheduler, so a second observeOn is needed before
    // refreshApp touches the UI.
    addDisposable(preferenceStore.clear()
      .subscribeOn(coreDependencies.ioScheduler())
      .observeOn(coreDependencies.mainScheduler())
      .doOnComplete(() -> respondOk(execution, null))
      .delay(2L, TimeUnit.SECONDS)
      .observeOn(coreDependencies.mainScheduler())
      .doOnSubscribe(disposable -> showLoading())
      .doFinally(this::hideLoading)
      .subscribe(this::refreshApp,
        throwable -> respondError(execution, throwable)));
    // True only means the refresh was started; the command's outcome is reported through the
    // responder.
    return true;
  }

  public void connectCom(ComConnection connection, List friendlyNames, CommandResponder execution) {
    // The responder goes to comManager, which answers the command itself.
    comManager.connect(connection, friendlyNames, execution);
  }

  public void changeServer() {
      // Clears stored state, waits for the delay, then relaunches with the server-change reason if
      // relaunching is possible, or restarts in place.
      addDisposable(preferenceStore.clear()
        .delay(500L, TimeUnit.MICROSECONDS)
        .subscribeOn(coreDependencies.ioScheduler())
        .observeOn(coreDependencies.mainScheduler())
        .doOnSubscribe(disposable -> showLoading())
        .doFinally(this::hideLoading)
        .subscribe(this::relaunchOnServerChange));
  }

  public void saveUser(String userId) {
    // The user id is encoded and stored on the io scheduler. The view hears about it one second
    // later on the main thread.
    addDisposable(Single.fromCallable(() -> saveUserId(userId))
      .delay(1L, TimeUnit.SECONDS)
      .subscribeOn(coreDependencies.ioScheduler())
      .observeOn(coreDependencies.mainScheduler())
      .doOnSubscribe(disposable -> showLoading())
      .doFinally(this::hideLoading)
      .subscribe(this::onUserIdSaved));
  }

  public Device getDevice() {
    return device;
  }

  /**
   * Prefers the UUID of the stored device request. Without one it falls back to the local id, and
   * that call may also write the id to the pairing store.
   */
  public String getDeviceUuid() {
    return deviceRequest != null && !TextUtils.isEmpty(deviceRequest.UUID) ? deviceRequest.UUID : getOrCreateDeviceId();
  }

  /**
   * Derived by ScreenUtils from the current config.
   */
  public int getApiRetry() {
    return ScreenUtils.getApiRetry(appConfig);
  }

  /**
   * Both take device and config into account, and both are passed into each WorkConfig.
   */
  public int getCacheSize() {
    return ScreenUtils.getCacheSize(device, appConfig);
  }

  public int getApiTimeout() {
    return ScreenUtils.getApiTimeout(device, appConfig);
  }

  /**
   * Returns null when no device is loaded. Otherwise it gathers the device with the worker's info
   * and stats and the playback status.
   */
  public StateSnapshot getStateSnapshot() {
    if (device == null) return null;

    StateSnapshot data = new StateSnapshot();
    data.device = device;
    data.workInfo = workerController.getWorkInfo();
    data.workStats = workerController.getWorkStats();
    data.playbackStatus = playbackController.getStatus();
    return data;
  }

  public boolean isNotCache() {
    return ScreenUtils.isNotCache(device, appConfig);
  }

  /**
   * Ignored in the background or before any device is loaded.
   */
  public void onDisplayChanged() {
    if (!isForeground || device == null) return;
    refreshDisplay();
  }

  /**
   * Standalone mode takes precedence over pairing. An unpaired device in normal mode leaves the
   * screen as it is.
   */
  public void refreshDisplay() {
    if (isStandaloneMode) {
      showStandaloneDisplay();
    } else if (isDevicePaired()) {
      updateDisplay(false);
    }
  }

  public void configureCom(String friendlyName, String password, String settings) {
    // COM settings apply only on sync-play builds once a device is loaded.
    if (hasSyncPlay && device != null) {
      comManager.configure(friendlyName, password, settings);
    }
  }

  public void clearAndRestart() {
      // Unlike refreshApp, this never relaunches; it always restarts in place after the stored
      // state is cleared.
      addDisposable(preferenceStore.clear()
        .subscribeOn(coreDependencies.ioScheduler())
        .observeOn(coreDependencies.mainScheduler())
        .doOnSubscribe(disposable -> showLoading())
        .doFinally(this::hideLoading)
        .subscribe(this::restartPlayer));
  }

  public void updateDelay(int delay) {
      // Keyed by the local id from getOrCreateDeviceId rather than by deviceRequest.UUID.
      addDisposable(requestProxy.updateDelay(getOrCreateDeviceId(), delay)
        .subscribeOn(coreDependencies.ioScheduler())
        .subscribe());
  }

  @Override
  public void onScreenChanged() {
    if (!isForeground) return;
    syncDeviceToView();
    playbackController.refresh();
  }

  /** A display's kiosk page shows over its content. */
  @Override
  public void onKioskShown(KioskAsset kiosk) {
    AppLog.info("MainViewModel::kiosk shown " + kiosk.kioskUrl);
  }

  /** The kiosk page hid; the volume its bar set (percent of the maximum), if any, goes to the server. */
  @Override
  public void onKioskHidden(KioskAsset kiosk, Integer postVolume) {
    AppLog.info("MainViewModel::kiosk hidden, volume " + postVolume);
    // A null volume means the bar set none, so nothing is sent. Send errors are dropped.
    if (postVolume != null) {
      addDisposable(requestProxy.sendVolume(getDeviceUuid(), postVolume)
        .subscribeOn(coreDependencies.ioScheduler())
        .subscribe(ignore -> {},
          throwable -> {}));
    }
  }

  @Override
  public void onViewReset() {
    MainEventListener view = getView();
    if (view != null) {
      view.resetView();
    }
  }

  @Override
  public void onStorageChanged() {
    if (!isForeground) return;

    if (hasSyncPlay && !hasNetworkType) {
      provisioningController.refresh();
    }

    refreshDisplay();
  }

  public void onNetworkChanged(boolean isConnected) {
    // Background calls and repeated states are ignored, so the toast and side effects run once per
    // real transition.
    if (!isForeground || this.isNetworkConnected == isConnected) return;

    AppLog.info("MainViewModel::onNetworkChange " + sessionId + ", " + isConnected);

    this.isNetworkConnected = isConnected;
    // On reconnect: clear the error, redraw, resume pairing or server work, restart preload and
    // report the status. On disconnect: show the offline error if unpaired, cancel auto-pair and
    // worker jobs and stop preload.
    if (isConnected) {
      Toast.makeText(context, context.getResources().getString(StringIds.network_connected), Toast.LENGTH_LONG).show();

      clearError();
      refreshPlayerState();
      recoverConnection();
      startPreload();
      statusReporter.report("network_change");
    } else {
      showErrorIfNeeded();
      stopPlayback();
      disposePreload();
      analytics.onDisconnected();
    }

    // Runs in both directions. Going offline starts the one-minute timer, and coming back cancels
    // it and clears the indicator.
    updateOfflineIndicator(settings.isOfflineIndicatorEnabled());
    // The background music manager learns of each connectivity change.
    backgroundMusicManager.onCacheChanged(isConnected);
    analytics.logEvent("network_changed");
  }

  @Override
  public void pause() {
    super.pause();
    AppLog.info("MainViewModel::pause " + sessionId);
  }

  @Override
  public void start() {
    analytics.logEvent("app_foreground");

    // Set before startDeviceMonitor, because applyDevice drops emissions while isForeground is
    // false.
    isForeground = true;
    clearError();
    // Connectivity is read fresh here because no network callback arrives while stopped.
    // handleConnectionState relies on this value.
    isNetworkConnected = NetworkUtils.isConnected();
    AppLog.info("MainViewModel::start sessionId " + sessionId + ", isNetworkConnected: " + isNetworkConnected);
    networkMonitor.register(context);
    screenMonitor.register(context);
    wakeLockManager.start();
    storageManager.addListener(this);
    workerController.start();
    audioOutputManager.addListener(this);
    audioOutputManager.start();
    // The device stream is subscribed before the connection logic runs, so any device saved by the
    // requests it starts is applied.
    startDeviceMonitor();
    // Offline: show the error if needed. Online: resume server work or start pairing.
    handleConnectionState();
    updateOfflineIndicator(settings.isOfflineIndicatorEnabled());
    if (hasSyncPlay) {
      syncTimeManager.addListener(this);
    }
    // Analytics get the device id and launch reason, then the status reporter starts.
    startBackgroundTasks();
  }

  @Override
  public void stop() {
    // Reverses start(). isForeground goes false first so late callbacks return early, then
    // subscriptions, monitors, listeners and players are released.
    AppLog.info("MainViewModel::stop " + sessionId);
    analytics.logEvent("app_background");

    isForeground = false;
    // Nulled after disposal so startDeviceMonitor starts from a clean field.
    if (deviceSubscription != null) {
      deviceSubscription.dispose();
      deviceSubscription = null;
    }
    wakeLockManager.stop();
    workerController.stop();

    stopPlayback();

    networkMonitor.unregister(context);
    screenMonitor.unregister(context);

    // Cancels a pending one-minute offline check.
    if (intervalSubscription != null) {
      intervalSubscription.dispose();
    }

    provisioningController.stop();
    comManager.release();

    remoteDataSource.clear();
    localDataSource.clear();
    disposePreload();
    // Removes this listener from the shared sync player and leaves this session.
    unregisterSyncPlay();
    storageManager.removeListener(this);
    playbackTracker.untrack(sessionId);
    if (hasSyncPlay) {
      syncTimeManager.removeListener(this);
    }
    playbackController.stop();
    audioOutputManager.removeListener(this);
    audioOutputManager.stop();
    backgroundMusicManager.reset();
    infoDisplayController.release();
    // Reports the platform name to analytics and stops the status reporter.
    reportPlatform();
  }

  @Override
  public void resume() {
    AppLog.info("MainViewModel::resume " + sessionId);
  }

  /**
   * Supplier passed to DisplaySource in the constructor.
   */
  private Device getCurrentDevice() {
    return device;
  }

  @Override
  public void onOpenUrl(String url, boolean autoPlay) {
    MainEventListener view = getView();
    if (view != null) {
      view.openUrl(url, autoPlay);
    }
  }

  @Override
  public void onAdminDisconnected(int type) {
    if (!isReadyForPlayback()) return;

    refreshPlayerState();
    showErrorIfNeeded();
  }

  @Override
  public void onAdminConnected(int count) {
    if (!isReadyForPlayback()) return;

    // Hides content and shows the admin-connected error with the count.
    isContentShown.set(false);
    showError(ErrorObject.createAdminConnected(count));
  }

  @Override
  public void onScheduleChanged() {
    if (!isForeground || device == null) return;

    playbackController.update(device, appConfig, isNetworkConnected);
  }

  @Override
  public void onPlayerDataChanged(PlayerData playerData) {
    if (!isForeground) return;
    updatePlayerData(playerData);
  }

  /**
   * A toast is shown only when state is 1 and errorCode is 3, and only if the audio warning
   * setting is on.
   */
  public void onAudioStateChanged(int state, int errorCode) {
    if (!isForeground) return;

    if (state == 1 && errorCode == 3 && settings.isAudioWarningEnabled()) {
      Toast.makeText(context, context.getResources().getString(StringIds.audio_output_disconnected), Toast.LENGTH_LONG).show();
    }
  }

  /** A changed audio output is shown the next time the view refreshes. */
  @Override
  public void onAudioOutputsChanged() {
    onRefreshView();
  }

  @Override
  public void onRefreshView() {
    if (!isForeground) return;

    MainEventListener view = getView();
    if (view != null) {
      view.refreshView();
    }
  }

  @Override
  public void create() {
    AppLog.info("MainViewModel::create " + sessionId);

    isPaired.set(false);
    isContentShown.set(false);

    deviceRequest = preferenceStore.getDeviceRequest();
    device = preferenceStore.getDevice();
    // Converting the stored config right away gives getApiTimeout, getApiRetry and getCacheSize
    // values before the server config arrives.
    appConfig = preferenceStore.getDeviceConfig().convertToAppConfig();

    isStandaloneMode = settings.isStandaloneMode();
    // Reapplies the persisted keep-awake choice, taking or releasing the wake lock.
    setScreenOn(settings.isKeepAwake());

    // The storage manager gets the cached device before any fresh one arrives.
    storageManager.updateFromDevice(device);

    refreshPlayerState();
  }

  @Override
  public void onContentChanged() {
    if (!isForeground) return;

    refreshDisplay();
  }

  @Override
  public void onPlaybackChanged() {
    // Redraws, then lets background music react to the current audio state.
    if (!isForeground) return;

    refreshDisplay();
    backgroundMusicManager.onDeviceUpdated(device, playbackController.getAudioState());
  }

  @Override
  public void onIdle() {}

  public String getVersionMessage() {
    return errorMessage.get();
  }

  private void showDeviceError(Throwable th) {
    // A NoSuchElementException cause shows no error here, because handleDeviceError takes that
    // path.
    if (isNoSuchElement(th)) return;

    showError(ErrorObject.createTextType(context.getString(StringIds.auto_pair_failed)));
  }

  @Override
  public void destroy() {
    super.destroy();
  }

  private void updateDisplay(boolean isCurrentFragment) {
    renderContent(isCurrentFragment, null);
  }

  /**
   * With check_device_cpu_id on, an id already saved in PairingStore wins and the result is
   * written back, so the id stays stable across calls. For example, with nothing saved,
   * deviceIdStore's UUID is used and then saved. With the flag off, deviceIdStore supplies the id
   * on every call.
   */
  private String getOrCreateDeviceId() {
    String deviceId = null;

    boolean hasCheckingDeviceCPUId = context.getResources().getBoolean(BoolIds.check_device_cpu_id);
    if (hasCheckingDeviceCPUId) {
      deviceId = PairingStore.readDeviceId(context);
    }
    if (TextUtils.isEmpty(deviceId)) {
      deviceId = deviceIdStore.getUuid().toString();
    }
    if (hasCheckingDeviceCPUId) {
      PairingStore.saveDeviceId(context, deviceId);
    }

    return deviceId;
  }

  /**
   * Posts the wake-lock state as device status and ignores both the reply and errors. When
   * esper_enabled is set it also forwards the info from esperApi.
   */
  private void fetchDeviceFromServer() {
    addDisposable(requestProxy.updateDeviceStatus(deviceRequest.UUID, wakeLockManager.getState())
      .subscribeOn(coreDependencies.ioScheduler())
      .subscribe(ignore -> {},
        throwable -> {
        }));

    if (context.getResources().getBoolean(BoolIds.esper_enabled)) {
      fetchEsperInfo();
    }
  }

  private void fetchEsperInfo() {
    // Each item from esperApi is sent to the server for this device's UUID. Results and errors are
    // ignored.
    addDisposable(esperApi.getEsperInfo()
      .flatMapSingle(info -> fetchEsperDevice(info))
      .subscribeOn(coreDependencies.ioScheduler())
      .subscribe(result -> {
        }, throwable -> {}));
  }

  private SingleSource fetchEsperDevice(EsperInfo info) {
    return requestProxy.updateEsperInfo(deviceRequest.UUID, info);
  }

  /**
   * Server config first. When the fetch fails or the list is empty, the stored config is used if
   * it has an id, else the bundled conf.json. The chosen config reaches applyDeviceConfig on the
   * main thread.
   */
  private void loadDeviceConfig() {
    addDisposable(requestProxy.getDeviceConfigs()
      .map(this::extractDeviceConfig)
      .onErrorReturn(this::loadFallbackConfig)
      .subscribeOn(coreDependencies.ioScheduler())
      .observeOn(coreDependencies.mainScheduler())
      .subscribe(this::applyDeviceConfig));
  }

  /**
   * Uses only the first entry, which it also saves and hands to the server config manager.
   */
  private DeviceConfig extractDeviceConfig(List<DeviceConfig> list) {
    if (list.isEmpty() == false && list.get(0) != null) {
      DeviceConfig config = list.get(0);
      preferenceStore.saveDeviceConfig(config);
      App.getInstance().serverConfigManager.applyConfig(config);
      return config;
    }
    // Throwing sends the empty case into onErrorReturn, the same path as a failed fetch.
    throw new NullPointerException("device config is null");
  }

  private DeviceConfig loadFallbackConfig(Throwable t) {
    DeviceConfig config = preferenceStore.getDeviceConfig();
    // A stored config without an id is treated as never fetched.
    if (!TextUtils.isEmpty(config.getId())) return config;

    return FileUtils.readDeviceConfig(context, "conf.json");
  }

  private void applyDeviceConfig(DeviceConfig config) {
    // The fallback may yield null, in which case nothing changes.
    if (config == null) return;

    appConfig = config.convertToAppConfig();

    // Non-positive slide durations and API timeouts leave the current settings as they are.
    if (config.getSlideDuration() > 0) {
      settings.setSlideDuration(config.getSlideDuration());
    }
    if (config.getApiTimeout() > 0) {
      settings.setApiTimeout(config.getApiTimeout());
    }
    workerController.applyConfig(config);
    // The version check runs after appConfig is replaced so it uses the new min and recommended
    // versions.
    checkMinVersion();

    MainEventListener view = getView();
    if (view != null) {
      view.onAppConfigUpdated(appConfig);
    }
  }

  /**
   * The minimum-version message wins when compareVersions returns -1 against minVersion. Otherwise
   * a non-empty recommended message is used when it returns -1 against recommendedVersion. If
   * neither holds, for example when recommendedVersionMsg is empty, no message is shown.
   */
  private void checkMinVersion() {
    String minVersionMsg;
    if (ScreenUtils.compareVersions("5.19.20", appConfig.minVersion) == -1) {
      minVersionMsg = appConfig.minVersionMsg;
    } else if (!appConfig.recommendedVersionMsg.isEmpty()
      && ScreenUtils.compareVersions("5.19.20", appConfig.recommendedVersion) == -1) {
      minVersionMsg = appConfig.recommendedVersionMsg;
    } else {
      minVersionMsg = null;
    }

    MainEventListener view = getView();
    if (minVersionMsg != null && view != null) {
      view.showVersionMessage(minVersionMsg);
    }
  }

  /**
   * Replaces any earlier device subscription, so repeated start() calls do not stack listeners.
   * stop() disposes this one.
   */
  private void startDeviceMonitor() {
    if (deviceSubscription != null) {
      deviceSubscription.dispose();
    }
    deviceSubscription = preferenceStore.observeDevice()
      .observeOn(coreDependencies.mainScheduler())
      .subscribe(this::applyDevice);
  }

  private void fetchDeviceRequest() {
    // Like the auto pair request, an earlier device request (e.g. one retrying) is disposed first.
    disposeIfActive(deviceRequestSubscription);
    // Every failure goes through retryWithErrorMessage, which may show the forbidden message and
    // waits 4 seconds before the next attempt. A terminal error reaches handleNetworkError.
    addDisposable(deviceRequestSubscription = requestProxy.registerDevice(getOrCreateDeviceId(), hasSyncPlay)
      .retryWhen(this::retryWithErrorMessage).subscribeOn(coreDependencies.ioScheduler())
      .observeOn(coreDependencies.mainScheduler())
      .subscribe(this::onDeviceRequested,
        throwable -> handleNetworkError(throwable)));
  }

  private Publisher<?> retryWithErrorMessage(Flowable<Throwable> errors) {
    // Each error is paired with the next number from the range and then mapped to a 4-second
    // timer. After maxRetries pairings the range is used up and no more retries are scheduled.
    return errors.zipWith(Flowable.range(1, maxRetries), (throwable, i) -> throwable).flatMap(this::retryOnError);
  }

  /**
   * Has no retry limit. Every error other than a NoSuchElementException cause retries after 4
   * seconds.
   */
  private Publisher<?> retryWhenFlow(Flowable<Throwable> flowable) {
    return flowable.flatMap(this::retryOnNoSuchElement);
  }

  private Publisher<?> retryOnNoSuchElement(Throwable throwable) {
    if (isNoSuchElement(throwable)) {
      return Flowable.error(throwable);
    }
    return Flowable.timer(4L, TimeUnit.SECONDS);
  }

  /**
   * True only for a RetrofitException whose direct cause is a NoSuchElementException.
   */
  private boolean isNoSuchElement(Throwable throwable) {
    return throwable instanceof RetrofitException &&
      throwable.getCause() != null
      && throwable.getCause() instanceof NoSuchElementException;
  }

  /**
   * Cancels any pending timer first. When offline with the indicator on, a new one-minute timer
   * starts; otherwise isOffline is cleared at once. For example, a drop at 0 s and a reconnect at
   * 30 s cancel the timer, so the indicator never shows.
   */
  private void updateOfflineIndicator(boolean isEnable) {
    boolean isOffline = isEnable && !isNetworkConnected;
    if (intervalSubscription != null) {
      intervalSubscription.dispose();
    }
    if (isOffline) {
      intervalSubscription = Single.timer(1L, TimeUnit.MINUTES)
        .observeOn(coreDependencies.mainScheduler())
        .subscribe(this::checkOfflineState);
    } else {
      this.isOffline.set(false);
    }
  }

  private void checkOfflineState(Long tick) {
    // Checks the setting and the live connection again, because either may have changed during the
    // minute.
    if (!settings.isOfflineIndicatorEnabled() || NetworkUtils.isConnected()) return;
    isOffline.set(true);
  }

  private void handleNetworkError(Throwable th) {
    // Forbidden and clock-related failures become a visible error. Anything else is only recorded
    // to Crashlytics.
    if (isPairingError(th)) {
      showError(ErrorObject.createTextType(context.getString(StringIds.device_request_failed)));
    } else {
      FirebaseCrashlytics.getInstance().recordException(th);
    }
  }

  private void handleDeviceError(Throwable th) {
    // retryWhenFlow lets only a NoSuchElementException cause through, so a failed auto-pair falls
    // back to a normal device request.
    clearError();

    if (isNoSuchElement(th)) {
      fetchDeviceRequest();
    }
  }

  private void handleConnectionState() {
    // Offline: show the error if needed. Online: resume server work or start pairing.
    if (!isNetworkConnected) {
      showErrorIfNeeded();
    } else {
      recoverConnection();
    }
  }

  private void recoverConnection() {
    // With a complete device request that canProceedToPlayer accepts, status, config and worker
    // jobs resume. Otherwise pairing starts over.
    if (hasPairingRequest() && canProceedToPlayer()) {
      fetchDeviceFromServer();
      loadDeviceConfig();
      runAppWorking();
    } else {
      startPairingFlow();
    }
  }

  /**
   * An expired account takes precedence over content. Otherwise data is taken from the argument,
   * then the remote source, then the local source, and finally from the device's own assignment.
   */
  private void renderContent(boolean isCurrentFragment, PlayerData data) {
    if (device == null) return;

    MainEventListener view = getView();

    if (device.isAccountExpired()) {
      isContentShown.set(true);
      if (view != null) view.showAccountExpired();
    }
    else {
      // The remote source is asked before the local one, and each is tried only while nothing has
      // been found.
      if (data == null) {
        data = remoteDataSource.getPlayerData();
      }
      if (data == null) {
        data = localDataSource.getPlayerData();
      }
      if (data != null) {
        isContentShown.set(true);
        if (view != null) view.showContent(isCurrentFragment, data, getPowerByMelriZo());
      } else {
        // An assigned device counts as showing content even when it ends up on the no-content
        // page.
        if (device.isAssignment()) {
          isContentShown.set(true);
          PlayerData playerData = device.getPlayerData();
          // A schedule plays its item active now, as that asset or playlist plays.
          if ("schedule".equals(device.currentType) && playbackController.getActiveScheduleItem() != null)
            playerData = playbackController.getActiveScheduleItem().getPlayerData();
          if (playerData != null) {
            // Only CONTENT_PLAY shows the content. Any other type shows a placeholder, flagged
            // offline when the type is CONTENT_OFFLINE.
            int type = playbackController.getContentType();
            if (type == PlaybackController.CONTENT_PLAY) {
              if (view != null) view.showContent(isCurrentFragment, playerData, getPowerByMelriZo());
            } else {
              if (view != null)
                view.showPlaceholder(device.deviceName, type == PlaybackController.CONTENT_OFFLINE, playbackController.getPlaceholder());
            }
          } else {
            if (view != null) view.showNoContent();
          }
        } else {
          // An unassigned device has nothing to show.
          isContentShown.set(false);
          if (view != null) {
            view.showNoContent();
          }
        }
      }
    }
  }

  /**
   * Returns null when the device does not enable the badge. Otherwise it returns the config's
   * value, or a default instance when the config has none.
   */
  public PowerByMelriZo getPowerByMelriZo() {
    if (device != null && device.isShowMelrizo()) {
      return appConfig != null && appConfig.powerbyMelriZo != null ? appConfig.powerbyMelriZo : new PowerByMelriZo();
    }

    return null;
  }

  private void hideLoading() {
    MainEventListener view = getView();
    if (view != null) {
      view.hideLoading();
    }
  }

  private void showLoading() {
    MainEventListener view = getView();
    if (view != null) {
      view.showLoading();
    }
  }

  private boolean isPairingError(Throwable throwable) {
    // An HTTP error whose body reports error 403 counts as a pairing error.
    if (throwable instanceof RetrofitException) {
      RetrofitException retrofitException = (RetrofitException) throwable;
      if (retrofitException.getKind() == RetrofitException.Kind.HTTP
        && retrofitException.getErrorBody() != null
        && retrofitException.getErrorBody().error == 403) {
        return true;
      }
    }
    Throwable cause = throwable;
    // Walks the cause chain, starting with the throwable itself. A CertificateNotYetValidException
    // at any depth counts as a pairing error.
    while (true) {
      if (cause instanceof CertificateNotYetValidException) return true;
      cause = cause.getCause();
      if (cause == null) break;
    }
    return false;
  }

  private void startPairingFlow() {
    // An empty cpu id, or one equal to the literal checked below, takes the device-request path.
    // Any other value is used as the auto-pair code.
    String cpuId = PairingStore.getCpuId();
    if (TextUtils.isEmpty(cpuId)) {
      fetchDeviceRequest();
    } else {
      if (cpuId.equalsIgnoreCase("111111")) {
        fetchDeviceRequest();
      } else {
        pairWithCode(cpuId);
      }
    }
  }

  private void showError(ErrorObject object) {
    hasError.set(true);
    errorObject.set(object);
  }

  private boolean isReadyForPlayback() {
    // True only in the foreground, outside standalone mode, with no network and no paired device.
    return isForeground && !isStandaloneMode && !isNetworkConnected && !isDevicePaired();
  }

  private void showErrorIfNeeded() {
    // Paired and standalone screens never show the offline error. Otherwise the image style is
    // used when images are on without text. Failing that, the network style is used if enabled,
    // else the text style.
    if (!isStandaloneMode && !isDevicePaired()) {
      if (hasImageType && !hasTextType) {
        showError(ErrorObject.createImageType(DrawableIds.offline_image, DrawableIds.offline_background));
      } else if (hasNetworkType) {
        showError(ErrorObject.createNetworkType());
      } else {
        showError(ErrorObject.createTextType(context.getString(StringIds.no_network_connection)));
      }
    }
  }

  private boolean isDevicePaired() {
    return device != null && device.isPaired();
  }

  private Boolean saveUserId(String userId) {
    // The id is encoded before storage, and getDecodedUserId reverses it when reading.
    userId = NameUtils.encode(userId);

    settings.setUserId(userId);

    // Always returns true; the value only carries the flow on to onUserIdSaved.
    return true;
  }

  private void setDisplayTitle(String value) {
    MainEventListener view = getView();
    if (view != null) {
      view.showDisplayTitle(value);
    }
  }

  private String getDecodedUserId() {
    return NameUtils.decode(settings.getUserId());
  }

  private void onUserIdSaved(Boolean isSuccess) {
    MainEventListener view = getView();
    if (view != null) {
      view.onUserIdSaved();
    }
  }

  private void clearError() {
    // Only errorObject is reset; hasError keeps its value.
    errorObject.set(null);
  }

  private void relaunchOnServerChange() {
    // A full relaunch tagged with the server-change reason when allowed, otherwise an in-place
    // restart.
    if (LaunchUtils.canRelaunch(context)) {
      ScreenUtils.relaunch(context, LaunchReason.SERVER_CHANGE.getValue());
    } else {
      restartPlayer();
    }
  }

  private void restartPlayer() {
    // Cancels jobs, re-runs the connection logic and redraws before clearing the composite. Any
    // subscription that handleConnectionState placed in disposables is cleared along with the
    // rest.
    stopPlayback();
    handleConnectionState();
    refreshDisplay();

    disposables.clear();

    backgroundMusicManager.reload();
  }

  private void refreshApp() {
    // Same choice as relaunchOnServerChange, but tagged with the refresh reason.
    if (LaunchUtils.canRelaunch(context)) {
      ScreenUtils.relaunch(context, LaunchReason.REFRESH_APP.getValue());
    } else {
      restartPlayer();
    }
  }

  /**
   * Standalone first, then paired, then pairing code. With none of these, the screen is left as it
   * is.
   */
  private void refreshPlayerState() {
    if (isStandaloneMode) {
      showStandaloneDisplay();
    } else if (isDevicePaired()) {
      // For a paired device: set the flags, draw from the current sources, then show or hide
      // screen sharing.
      showPairedScreen();
      updateDisplay(false);
      showScreenShare();
    } else if (hasPairingRequest()) {
      showPairingCode();
    }
  }

  private void showPairedScreen() {
    isPaired.set(true);
    isContentShown.set(false);
  }

  private void showStandaloneDisplay() {
    // Clears any error and reports pairing from the device, then shows the standalone content with
    // no badge.
    errorObject.set(null);
    isPaired.set(isDevicePaired());
    isContentShown.set(true);
    MainEventListener view = getView();
    if (view != null) {
      view.showContent(false, new DisplayStandaloneData(), null);
    }
  }

  private void stopPlayback() {
    // Cancels the auto-pair attempt and the worker's jobs. Sync play and the playback controller
    // are left running.
    disposeIfActive(autoPairSubscription);
    workerController.cancel();
  }

  private void disposeIfActive(Disposable disposable) {
    // Skips subscriptions that are null or already disposed.
    if (disposable != null && !disposable.isDisposed()) {
      disposable.dispose();
    }
  }

  private void disposePreload() {
    // Nulled so startPreload and later calls see no active preload.
    if (preloadDisposable != null) {
      preloadDisposable.dispose();
      preloadDisposable = null;
    }
  }

  private void logDeviceInfo() {
    // Needs both records; the logger gets the stored offset along with them.
    if (deviceRequest == null || device == null) return;
    int offset = settings.getOffset();
    DiagnosticsLogger.logDevice(context, deviceRequest, device, offset);
    DiagnosticsLogger.logDeviceRequest(context, deviceRequest, device);
    DiagnosticsLogger.logPaired(context, device.isPaired());
  }

  private boolean canProceedToPlayer() {
    // Builds without sync play always proceed. With sync play, pairing on either the request or
    // the device is enough. deviceRequest is non-null here because recoverConnection checks
    // hasPairingRequest first.
    return !hasSyncPlay || deviceRequest.isPaired() || isDevicePaired();
  }

  private void showPairingCode() {
    hasError.set(true);
    // The code comes from the stored request; the view shows it in place of content.
    pairingCode.set(deviceRequest.pairingCode);
    if (context.getResources().getBoolean(BoolIds.show_auto_pairing_url)) {
      autoPairingUrl.set(deviceRequest.autoPairingUrl);
    }

    isContentShown.set(false);
    isPaired.set(false);

    // Screen sharing is offered next to the pairing code as well.
    showScreenShare();
  }

  private void handleUnpaired() {
    // Called when a paired screen sees the device become unpaired. The code is shown again if a
    // request exists; otherwise the connection logic requests a new one.
    isPaired.set(false);
    isContentShown.set(false);

    if (hasPairingRequest()) {
      showPairingCode();
    } else {
      recoverConnection();
    }

    MainEventListener view = getView();
    if (view != null) {
      view.showNoContent();
    }
  }

  private boolean hasPairingRequest() {
    // All three fields must be non-empty. For example, a request with an id and a code but no
    // auto-pairing URL counts as missing, and pairing starts over.
    return deviceRequest != null
      && !TextUtils.isEmpty(deviceRequest._id)
      && !TextUtils.isEmpty(deviceRequest.pairingCode)
      && !TextUtils.isEmpty(deviceRequest.autoPairingUrl);
  }

  private void runAppWorking() {
    // Worker jobs start only in the foreground. The config is rebuilt from the current device and
    // appConfig on each call.
    if (!isForeground) return;

    int apiTimeOut = getApiTimeout();
    int apiRetry = getApiRetry();
    boolean isNotCache = isNotCache();
    int cacheSize = getCacheSize();
    AppLog.info("MainViewModel::runAppWorking " + apiTimeOut + ", " + apiRetry + ", " + isNotCache + ", " + cacheSize);
    workerController.runAppWorking(new WorkerController.WorkConfig(
      deviceRequest.UUID, isNotCache, apiTimeOut, apiRetry, cacheSize, isPaired));
  }

  private void showScreenShare() {
    // Only network-type builds with an attached view take part.
    if (!hasNetworkType) return;
    MainEventListener view = getView();
    if (view == null) return;

    // With a COM connection, screen sharing is hidden. Otherwise the URL is the profile's base (or
    // the default base) plus the device UUID, signed with that UUID. The unsigned URL is used if
    // signing returns empty.
    if (comManager.isConnected()) {
      view.hideScreenShare();
    } else {
      ProfileInfo screenSharingConfig = profileRepository.getProfile();
      String baseUrl = screenSharingConfig != null ? screenSharingConfig.screenShareUrl : "https://screenshare.example/?room_id=";
      String url = baseUrl + deviceRequest.UUID;
      String signedUrl = SignatureUtil.signUrl(url, deviceRequest.UUID);
      view.showScreenShare(!TextUtils.isEmpty(signedUrl) ? signedUrl : url);
    }
  }

  private void onDeviceRequested(DeviceRest rest) {
    // A successful device request clears any retry error before the reply is applied.
    clearError();
    applyDeviceRest(rest);
  }

  private void applyDeviceRest(DeviceRest rest) {
    // The request is saved before status, config and worker calls start, since those read
    // deviceRequest.UUID.
    deviceRequest = rest.convertToDeviceRequest();
    preferenceStore.saveDeviceRequest(deviceRequest);
    fetchDeviceFromServer();
    loadDeviceConfig();
    runAppWorking();

    // A paired reply shows the paired screen, and marks content shown when assigned. An unpaired
    // reply shows the pairing code.
    if (rest.isPaired()) {
      showPairedScreen();
      if (rest.isAssigned()) {
        isContentShown.set(true);
      }
    } else {
      showPairingCode();
    }
  }

  private void applyRestForCpu(String newCpuId, DeviceRest deviceRest) {
    // Accepts the reply only if it has an id and its cpuid matches the id sent, ignoring case. An
    // empty or mismatched reply falls back to a fresh device request.
    clearError();

    if (deviceRest != null && !TextUtils.isEmpty(deviceRest._id)) {
      if (newCpuId.equalsIgnoreCase(deviceRest.cpuid)) {
        applyDeviceRest(deviceRest);
      } else {
        fetchDeviceRequest();
      }
    } else {
      fetchDeviceRequest();
    }
  }

  private SingleSource saveDeviceRest(DeviceRest rest) {
    // Converts the reply to a device and saves it; the store's result is returned for chaining.
    return preferenceStore.saveDevice(rest.convertToDevice());
  }

  private void applyDevice(Device device) {
    // Device emissions are ignored in the background and when null.
    if (!isForeground || device == null) return;

    // The previous device is kept for the interval and content diffs further down.
    Device previous = this.device;
    this.device = device;

    storageManager.updateFromDevice(device);
    statusReporter.setDevice(this.device);
    registerSyncPlay();
    applyOrientation();
    // The system time zone is changed only when the device sets one that differs from the current
    // zone.
    if (!TextUtils.isEmpty(this.device.timezone) && com.melrizo.player.util.DeviceUtils.differs(this.device.timezone, com.melrizo.player.util.DeviceUtils.getTimezone())) com.melrizo.player.util.SystemUtils.setTimeZone(context, this.device.timezone);
    handleIntervalChange(previous);
    applyOfflineIndicator();
    applyDownloadingStatus();
    // Restarted on every update in case the preload playlist changed.
    startPreload();
    playbackTracker.track(sessionId, this.device);
    localDataSource.setDevice(this.device);
    comManager.setExternalComData(this.device.externalComData);
    remoteDataSource.setDevice(this.device);
    // Components get the device before the schedule fetch below, which then feeds the controller
    // today's items.
    playbackController.update(this.device, appConfig, isNetworkConnected);
    // For a schedule, today's asset list is fetched using a yyyy-MM-dd date in the US locale.
    // Failures are only logged.
    if ("schedule".equals(this.device.currentType)) addDisposable(requestProxy.fetchAssetList(this.device.currentScheduleId, new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US).format(new java.util.Date())).subscribeOn(coreDependencies.ioScheduler()).observeOn(coreDependencies.mainScheduler()).subscribe(playbackController::updateSchedule, e -> AppLog.info("MainViewModel::schedule items " + e)));
    backgroundMusicManager.onDeviceUpdated(this.device, playbackController.getAudioState());

    // Device logging, provisioning and the info display run only on sync-play builds without the
    // network type. The info display also needs Android O or later.
    if (hasSyncPlay && !hasNetworkType) {
      logDeviceInfo();

      // Provisioning uses the stored request's UUID, or the local id when there is none.
      String deviceId = deviceRequest != null ? deviceRequest.UUID : null;
      if (TextUtils.isEmpty(deviceId)) {
        deviceId = getOrCreateDeviceId();
      }
      provisioningController.start(deviceId, isDevicePaired());

      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        infoDisplayController.applyDevice(this.device);
      }
    }

    settings.setDeviceLoaded(true);

    updateAutoUpdate();

    // The view gets the device before the redraw decision below.
    syncDeviceToView();

    // Standalone mode always redraws the standalone view. Otherwise handleDeviceChange compares
    // against the previous device.
    if (isStandaloneMode) showStandaloneDisplay();
    else handleDeviceChange(previous);
  }

  private void handleDeviceChange(Device previous) {
    // The else branch covers a device that becomes paired with no paired predecessor, which shows
    // the paired screen. Inside the if, a device that turns unpaired while the paired screen is up
    // resets it. A paired-to-paired update redraws with true for assignment, date, background or
    // tag diffs, and with false when the player or assignment changes.
    if (previous != null && previous.isPaired() || !device.isPaired()) {
      if (!device.isPaired() && isPaired.get()) {
        handleUnpaired();
      } else if (previous != null && device.isPaired()) {
        if (!previous.isPlayerChange(device) && !previous.isAssignmentChange(device)) {
          if (previous.isDiffAssignment(device) || previous.isDiffLastUpdateDate(device)
            || previous.isDiffBackground(device) || previous.isContentTagChange(device)) {
            updateDisplay(true);
          }
        } else {
          updateDisplay(false);
        }
      }
    } else {
      showPairedScreen();
      updateDisplay(false);
    }
  }

  private void applyOrientation() {
    // The orientation is applied only when the device sets one and it differs from the stored one,
    // ignoring case.
    if (!TextUtils.isEmpty(device.orientation)
      && !preferenceStore.getOrientation().equalsIgnoreCase(device.orientation)) {
      preferenceStore.setOrientation(device.orientation);

      MainEventListener view = getView();
      if (view != null) {
        view.setOrientation(device.orientation);
      }
    }
  }

  private void updateAutoUpdate() {
    // The stored choice is replaced only when its on/off state differs from the device. A custom
    // schedule that is still on is kept.
    boolean isOff = device.isDisableAutoUpdate();
    AutoUpdate oldTime = preferenceStore.getAutoUpdate();
    if (oldTime.isOff() != isOff) {
      AutoUpdate autoUpdate = isOff ? AutoUpdate.autoUpdateOff() : AutoUpdate.autoUpdateDefault();
      preferenceStore.saveAutoUpdate(autoUpdate);
      UpdateAppWorker.schedule(context, autoUpdate);
    }
  }

  private void applyDownloadingStatus() {
    // The server sends a disabled flag while settings store an enabled flag, so equal values mean
    // they disagree. For example, server false with local false sets local to true. A null flag
    // leaves settings unchanged.
    Boolean disableForceDownloadingStatus = device.downloadingStatusDisabled();
    if (disableForceDownloadingStatus != null &&
      disableForceDownloadingStatus.booleanValue() == settings.isDownloadingStatusEnabled()) {
      settings.setDownloadingStatusEnabled(!disableForceDownloadingStatus);

      MainEventListener view = getView();
      if (view != null) {
        view.setDownloadingStatusEnabled(!disableForceDownloadingStatus);
      }
    }
  }

  private void applyOfflineIndicator() {
    // Null means the server sent no value and the local setting stays.
    Boolean enable = device.offlineIndicator();
    if (enable != null && enable != settings.isOfflineIndicatorEnabled()) {
      settings.setOfflineIndicatorEnabled(enable);
      updateOfflineIndicator(enable);

      MainEventListener view = getView();
      if (view != null) {
        view.setOfflineIndicatorEnabled(enable);
      }
    }
  }

  private void syncDeviceToView() {
    // Needs both a loaded device and an attached view.
    MainEventListener view = getView();
    if (device != null && view != null) {
      view.onDeviceUpdated(device);
    }
  }

  private void registerSyncPlay() {
    // Runs on every device update. Joining or leaving follows the device's syncPlay flag, using
    // the stored sync settings.
    syncPlayer.addListener(this);
    if (device != null && device.syncPlay) {
      syncPlayer.join(sessionId, settings.getSyncSettings());
    } else {
      syncPlayer.leave(sessionId);
    }
  }

  private void unregisterSyncPlay() {
    syncPlayer.removeListener(this);
    syncPlayer.leave(sessionId);
  }

  private void handleIntervalChange(Device previous) {
    // Skipped for the first device and when the interval is unchanged. Without a complete device
    // request there is no UUID for the worker.
    if (previous == null || !previous.isIntervalChange(device)) return;
    if (!hasPairingRequest()) return;

    runAppWorking();
  }

  private void showVersionError(Throwable throwable) {
    // Only an AppVersionLatestEx produces a message. Other errors are ignored.
    if (throwable instanceof AppVersionLatestEx) {
      errorMessage.set(context.getResources().getString(StringIds.app_version_latest, ((AppVersionLatestEx) throwable).version));
    }
  }

  // Shows the forbidden message if needed, then retries after a fixed 4-second delay
  private Publisher<?> retryOnError(Throwable throwable) {
    if (isPairingError(throwable)) {
      showError(ErrorObject.createTextType(context.getString(StringIds.device_request_forbidden)));
    }
    return Flowable.timer(4L, TimeUnit.SECONDS);
  }

  private void startBackgroundTasks() {
    // Analytics get the device id and launch reason before the status reporter starts.
    analytics.setDeviceId(getDeviceUuid());
    analytics.setLaunchReason(launchReason);
    statusReporter.start();
  }

  private void startPreload() {
    // Any earlier preload is cancelled first. With no device or no preload playlist, nothing new
    // starts.
    disposePreload();
    if (device == null || device.preloadPlaylist == null) return;

    preloadDisposable = new PlaylistRequest(device.preloadPlaylist).request()
      .subscribeOn(coreDependencies.ioScheduler())
      .observeOn(coreDependencies.mainScheduler())
      .subscribe(result -> ignorePreloadResult(result), new ErrorHandler());
  }

  private void reportPlatform() {
    // Lower-cased platform name.
    String platform = App.getInstance().platformInfo.getPlatform().name().toLowerCase();
    analytics.setPlatform(platform);
    statusReporter.stop();
  }

  /**
   * The preload result is not used.
   */
  private void ignorePreloadResult(Boolean ignore) {
  }

  private void updateAutoUpdateFeature(AutoUpdate autoUpdate, DeviceRest deviceRest) {
    // The worker is rescheduled, then the returned device is saved with a subscription that is not
    // tracked.
    UpdateAppWorker.schedule(context, autoUpdate);
    preferenceStore.saveDevice(deviceRest.convertToDevice()).subscribe();
  }

  private void respondOk(CommandResponder execution, Throwable throwable) {
    // Always answers OK to the command.
    execution.respond(CommandExecution.RESPONSE_OK);
  }

  private void respondError(CommandResponder execution, Throwable throwable) {
    // Always answers with an error to the command.
    execution.respond(CommandExecution.RESPONSE_ERROR);
  }
}
