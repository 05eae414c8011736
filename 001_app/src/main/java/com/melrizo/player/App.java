/*
 * The Application builds the player's shared objects in onCreate and exposes them through public
 * fields, the AppComponent getters and the static getInstance(). Most objects are stored through
 * AppWiring setters. Later lines read appPreferences, appInfo, serverConfigManager and others as
 * fields right after the matching setter, so reordering onCreate can leave them null at their
 * first use. The class also schedules delayed relaunches through AlarmManager, decides whether a
 * recovery relaunch is due, and reads service keys from the "credentials" preferences.
 */
package com.melrizo.player;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import androidx.work.Configuration;

import app.device.AppPreferences;
import app.device.DeviceIdentity;
import app.network.BackgroundMusicService;
import app.network.DeviceRepositoryImpl;
import app.network.DeviceService;
import app.network.ProfileRepository;
import app.network.ServerConfigManager;
import app.slide.StorageManager;
import app.socket.DeviceSocketApi;
import app.socket.DeviceSocketClient;
import app.socket.ServerSelector;
import app.update.AppUpdater;
import app.wiring.AppWiring;

import com.melrizo.player.crash.AppRecoverManager;
import com.melrizo.player.data.RequestProxy;
import com.melrizo.player.data.remote.RestDataDomain;
import com.melrizo.player.util.AppInfo;
import com.melrizo.player.util.Credentials;
import com.melrizo.player.util.EsperApi;
import com.melrizo.player.util.PlatformInfo;
import com.melrizo.player.util.RestartScheduler;
import com.melrizo.player.util.SyncTimeManager;

import common.Analytics;
import config.ConfigStore;
import core.CoreDependencies;
import csv.PlaybackTracker;
import di.AppComponent;
import retrofit2.Retrofit;
import syncplay.SyncPlayer;
import update.UpdateChecker;

import java.io.File;

/**
 * The player's application: it creates the program's parts, sets them through AppWiring and
 * gives them to the screens as their AppComponent.
 */
public class App extends Application implements AppComponent, Configuration.Provider {

    /**
     * Null until onCreate runs, including for ContentProviders, which Android creates before
     * Application.onCreate.
     */
    private static App instance;

    public csv.SessionStore sessionStore;
    public AppInfo appInfo;
    public com.melrizo.player.vo.DeviceInfo deviceInfo;
    public monitor.NetworkMonitor networkMonitor;
    public ServerConfigManager serverConfigManager;
    public com.melrizo.player.util.DownloadManager downloadManager;
    public AppUpdater appUpdater;
    public StorageManager storageManager;
    public com.melrizo.player.util.Clock clock;
    public AppPreferences appPreferences;
    /** The slides' WebViews and their page loads. */
    public final app.webview.WebViewMonitor webViewMonitor = new app.webview.WebViewMonitor();
    public RequestProxy requestProxy;
    public RestDataDomain restDataDomain;
    public com.bumptech.glide.Glide imageLoader;
    public ServerSelector serverSelector;
    public DeviceSocketApi deviceSocketApi;
    public app.timer.TimerService timerService;
    public app.task.TaskRunner taskRunner;
    public DeviceIdentity deviceIdentity;
    public app.config.ConfigLoader configLoader;

    /**
     * Must be set before the socket client line, which binds coreDependencies::mainScheduler.
     */
    public CoreDependencies coreDependencies;
    public display.AppSettings settings;
    public SyncPlayer syncPlayer;
    public PlaybackTracker playbackTracker;
    public PlatformInfo platformInfo;
    /** The time-sync hosts on the local network (HostDialog lists them). */
    public final app.synctime.HostService hostService = new app.synctime.HostService();
    /** Whether a screen is started; crash recovery reads it. */
    public final AppController controller = new AppController();
    /** The user left the app on purpose for a while (another app opened from a kiosk player). */
    public final UserExitManager userExitManager = new UserExitManager();
    /** Content the kiosk players were given, for when the server can't be reached. */
    public com.melrizo.player.data.local.room.CacheDatabase cacheDatabase;
    public RestartScheduler restartScheduler;
    /**
     * These five are private and reachable only through their AppComponent getters.
     */
    private SyncTimeManager syncTimeManager;
    private UpdateChecker updateChecker;
    private EsperApi esperApi;
    private ProfileRepository profileRepository;
    private Analytics analytics;

    /** The clock sync play follows, in ms; the wall clock until a synced clock is wired in. */
    public long syncedTimeMillis() { return System.currentTimeMillis(); }

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before anything else, so any code run from the constructors below already finds the
        // instance.
        instance = this;
        // Registered before any activity starts, so the controller sees every lifecycle event;
        // needsRecover reads its isShowing().
        registerActivityLifecycleCallbacks(controller);
        coreDependencies = new CoreDependencies();
        settings = new display.AppSettings(this);
        // This must come first: the next line passes the appPreferences field to DeviceIdentity,
        // and ServerConfigManager and ServerSelector take it later.
        AppWiring.setAppPreferences(this, new AppPreferences(this));
        AppWiring.setDeviceIdentity(this, new DeviceIdentity(this, appPreferences));
        AppWiring.setAppUpdater(this, new AppUpdater(this));
        AppWiring.setAppInfo(this, new AppInfo(new Credentials()));
        AppWiring.setStorageManager(this, new StorageManager());
        AppWiring.setServerConfigManager(this, new ServerConfigManager(appPreferences, appUpdater));
        // This Retrofit is built with the domain known at this moment. RestDataDomain also
        // receives serverConfigManager::getDomain, a method reference that calls getDomain each
        // time it is used.
        Retrofit retrofit = RestDataDomain.createRetrofit(serverConfigManager.getDomain());
        AppWiring.setRestDataDomain(this, new RestDataDomain(new DeviceRepositoryImpl(appInfo,
                retrofit.create(DeviceService.class), retrofit.create(BackgroundMusicService.class), appPreferences),
                serverConfigManager::getDomain));
        AppWiring.setServerSelector(this, new ServerSelector(appPreferences, appUpdater, serverConfigManager));
        // The method reference binds coreDependencies here, so the line would throw if that field
        // were still null.
        AppWiring.setDeviceSocketApi(this, new DeviceSocketClient(appInfo, coreDependencies::mainScheduler, serverSelector));
        AppWiring.setRequestProxy(this, new RequestProxy(this, restDataDomain, deviceSocketApi));
        syncPlayer = new SyncPlayer();
        cacheDatabase = com.melrizo.player.data.local.room.CacheDatabase.create(this);
        AppWiring.setSessionStore(this, new csv.SessionStore());
        // Playback records go to files/playback. sessionStore must be set on the line before,
        // because it is passed in here.
        playbackTracker = new PlaybackTracker(new File(getFilesDir(), "playback"), sessionStore);
        platformInfo = new PlatformInfo();
        syncTimeManager = new SyncTimeManager();
        updateChecker = new UpdateChecker(appUpdater);
        esperApi = new EsperApi();
        profileRepository = new ProfileRepository(this);
        analytics = new Analytics();
        restartScheduler = new RestartScheduler();
        // Started only after every other object exists.
        restartScheduler.start();
        AppRecoverManager.requestWork(this);
    }

    /** WorkManager (recovery and update workers) starts on first use with the default setup. */
    @Override
    public Configuration getWorkManagerConfiguration() {
        return new Configuration.Builder().build();
    }

    /**
     * True when no screen of the app is started, e.g. after a crash: recovery launches it again;
     * not while the user is in another app a kiosk player opened, for its time.
     */
    public boolean needsRecover() {
        // For example, after a crash no screen is showing and no user exit is marked, so this
        // gives true. While the user is in an app a kiosk player opened, it gives false.
        return !controller.isShowing() && !userExitManager.isUserExit();
    }

    /**
     * Starts the app's launch screen delaySeconds from now, with the launch reason (a LaunchReason
     * value) as its "launch_reason" extra.
     */
    public void launch(int delaySeconds, String reason) {
        // Null when the package has no launcher activity, and then nothing is scheduled.
        Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        if (intent == null) return;
        // NEW_TASK is required to start an activity from the application context; CLEAR_TOP reuses
        // an existing launch activity by clearing those above it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("launch_reason", reason);
        // With the same request code and FLAG_UPDATE_CURRENT, a later call updates this
        // PendingIntent's extras, and AlarmManager.set with an equal PendingIntent replaces the
        // earlier alarm. Only the latest launch stays pending.
        PendingIntent pending = PendingIntent.getActivity(this, 1, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarm = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // Elapsed realtime ignores wall-clock changes, and the WAKEUP type wakes the device. The
        // multiplication is done in long, so 30 gives 30000 ms. On API 19 and later, set() is
        // inexact and may fire late.
        alarm.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + delaySeconds * 1000L, pending);
    }

    @Override
    public Context context() {
        return this;
    }

    @Override
    public CoreDependencies coreDependencies() {
        return coreDependencies;
    }

    @Override
    public AppUpdater appUpdater() {
        return appUpdater;
    }

    @Override
    public AppPreferences appPreferences() {
        return appPreferences;
    }

    @Override
    public DeviceIdentity deviceIdentity() {
        return deviceIdentity;
    }

    @Override
    public RequestProxy requestProxy() {
        return requestProxy;
    }

    @Override
    public UpdateChecker updateChecker() {
        return updateChecker;
    }

    @Override
    public SyncTimeManager syncTimeManager() {
        return syncTimeManager;
    }

    @Override
    public EsperApi esperApi() {
        return esperApi;
    }

    @Override
    public DeviceSocketApi socketClient() {
        return deviceSocketApi;
    }

    @Override
    public ProfileRepository profileRepository() {
        return profileRepository;
    }

    @Override
    public ConfigStore configStore() {
        // Not cached: every call asks appPreferences again.
        return appPreferences.getConfigStore();
    }

    @Override
    public Analytics analyticsTracker() {
        return analytics;
    }

    @Override
    public PlaybackTracker playbackTracker() {
        return playbackTracker;
    }

    @Override
    public com.melrizo.player.data.local.room.CacheDatabase cacheDatabase() {
        return cacheDatabase;
    }

    /** The parts the screens take, as an AppComponent: the application itself. */
    public AppComponent getAppComponent() {
        // The same object getInstance() returns.
        return this;
    }

    /**
     * Service access keys are a setting: the "credentials" preferences, each key under its own
     * name, empty until set.
     */
    private String accessKey(String name) {
        // Reads the private "credentials" file on each call; a key never stored gives "".
        return getSharedPreferences("credentials", MODE_PRIVATE).getString(name, "");
    }

    /**
     * Each getter below passes its own name as the preference key.
     */
    public String secretAccessKey() {
        return accessKey("secretAccessKey");
    }

    public String accessKeyId() {
        return accessKey("accessKeyId");
    }

    public String secretAccessKeyPoP() {
        return accessKey("secretAccessKeyPoP");
    }

    public String accessKeyIdPoP() {
        return accessKey("accessKeyIdPoP");
    }

    public String secretAccessKeyApiV5() {
        return accessKey("secretAccessKeyApiV5");
    }

    public String accessKeyIdApiV5() {
        return accessKey("aclqlhVqeLnUcgI3");
    }

    public String aericastUrlKeyApiV5() {
        return accessKey("aericastUrlKeyApiV5");
    }

    public String appUrlKeyApiV5() {
        return accessKey("appUrlKeyApiV5");
    }

    public String secretAccessKeyWeb() {
        return accessKey("secretAccessKeyWeb");
    }

    public String accessKeyIdWeb() {
        return accessKey("accessKeyIdWeb");
    }

    public String secretAccessKeyMdm() {
        return accessKey("secretAccessKeyMdm");
    }

    public String accessKeyIdMdm() {
        return accessKey("accessKeyIdMdm");
    }
}
