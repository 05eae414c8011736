package com.melrizo.player.data;

import androidx.databinding.ObservableBoolean;

import app.device.AppPreferences;
import app.network.ProfileRepository;
import app.socket.DeviceSocketApi;
import app.socket.ResultCallback;
import app.socket.SocketListener;
import app.update.AppUpdater;

import com.melrizo.player.util.AppLog;
import com.melrizo.player.vo.ComConnection;
import com.melrizo.player.vo.CommandExecution;
import com.melrizo.player.vo.Device;
import com.melrizo.player.vo.DeviceConfig;

import command.CommandResponder;
import core.CoreDependencies;
import io.reactivex.Completable;
import io.reactivex.Flowable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import player.WakeLockManager;
import status.StatusReporter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * The app's work while a device is registered: it keeps the device's socket session (room
 * "device/<uuid>") and polls the server for the device if it changed, which is stored so its
 * observers apply it. Polls repeat every device.pollingInterval seconds once paired (60 when
 * unset) and every 10 seconds before, so pairing shows quickly; the status heartbeat goes on its
 * own timer, every device.heartbeatInterval seconds (60 when unset). Each request has the config's
 * timeout and retries. checkAndRecover is the watchdog: work that stopped, or runs for another device, is
 * started again. Socket commands reach the listener: refresh app, RS232 data, and asset changes.
 */
public class WorkerController {

    public interface Listener {
        void onContentChanged();

        boolean executeRefresh(CommandResponder responder);

        void connectCom(ComConnection connection, List<String> data, CommandResponder responder);
    }

    /** What the work runs with. isPaired is watched: it sets how often the device is polled. */
    public static class WorkConfig {
        public final String uuid;
        public final boolean notCache;
        public final int apiTimeout;
        public final int apiRetry;
        public final int cacheSize;
        public final ObservableBoolean isPaired;

        public WorkConfig(String uuid, boolean notCache, int apiTimeout, int apiRetry, int cacheSize, ObservableBoolean isPaired) {
            this.uuid = uuid;
            this.notCache = notCache;
            this.apiTimeout = apiTimeout;
            this.apiRetry = apiRetry;
            this.cacheSize = cacheSize;
            this.isPaired = isPaired;
        }
    }

    /**
     * Used while isPaired is false, so pairing shows within about ten seconds.
     */
    static final int PAIRING_POLL_SECONDS = 10;
    static final int DEFAULT_POLL_SECONDS = 60;

    private final String sessionId;
    private final DeviceSocketApi socketClient;
    private final RequestProxy proxy;
    private final AppUpdater appUpdater;
    private final CoreDependencies coreDependencies;
    private final WakeLockManager wakeLockManager;
    private final Listener listener;
    private final SocketListener socketListener = new SocketCommands();
    private WorkConfig config;
    private Disposable work;
    /**
     * Counted across every runAppWorking and never reset, not even by cancel.
     */
    private int polls;
    private int failures;

    public WorkerController(String sessionId, DeviceSocketApi socketClient, RequestProxy proxy, AppUpdater appUpdater,
                            CoreDependencies coreDependencies, WakeLockManager wakeLockManager,
                            ProfileRepository profileRepository, AppPreferences settings, Listener listener) {
        this.sessionId = sessionId;
        this.socketClient = socketClient;
        this.proxy = proxy;
        this.appUpdater = appUpdater;
        this.coreDependencies = coreDependencies;
        this.wakeLockManager = wakeLockManager;
        this.listener = listener;
    }

    public void start() {
        socketClient.addListener(socketListener);
    }

    /**
     * The polling is cancelled before the listener goes, so no socket command arrives after stop.
     */
    public void stop() {
        cancel();
        socketClient.removeListener(socketListener);
    }

    public void runAppWorking(WorkConfig config) {
        // Cancelling first keeps at most one pair of loops running.
        cancel();
        this.config = config;
        socketClient.pairDevice(config.uuid, config.uuid);
        socketClient.joinRoom("device", config.uuid);
        // Both loops start at once on the io scheduler. One dispose of the composite stops both.
        work = new CompositeDisposable(
                repeat(poll(config, () -> fetchDevice(config.uuid)), () -> pollSeconds(config)),
                repeat(poll(config, () -> proxy.fetchHeartBeat(config.uuid, wakeLockManager.getState()).ignoreElement()),
                        () -> StatusReporter.heartbeatSeconds(appUpdater.getDevice())));
        AppLog.info("WorkerController::runAppWorking " + sessionId + " " + config.uuid);
    }

    /** Stops the polling; the socket session stays. */
    public void cancel() {
        if (work != null) {
            work.dispose();
            work = null;
        }
    }

    public void checkAndRecover(WorkConfig config) {
        // Work running for the same uuid is left alone, even if this config's other fields differ.
        // Both configs must hold a uuid.
        boolean running = work != null && !work.isDisposed()
                && this.config != null && this.config.uuid.equals(config.uuid);
        if (!running) {
            AppLog.info("WorkerController::checkAndRecover restarts the work " + sessionId);
            runAppWorking(config);
        }
    }

    public void applyConfig(DeviceConfig deviceConfig) {
        socketClient.updateConfig(deviceConfig);
    }

    public String getWorkInfo() {
        // Only before the first runAppWorking: after cancel the config stays and running=false is
        // reported.
        if (config == null) return "no work";
        return "uuid=" + config.uuid + " running=" + (work != null && !work.isDisposed())
                + " socket=" + socketClient.isConnected() + " pollSeconds=" + pollSeconds(config)
                + " apiTimeout=" + config.apiTimeout + " apiRetry=" + config.apiRetry
                + " cacheSize=" + config.cacheSize + " notCache=" + config.notCache;
    }

    public String getWorkStats() {
        return "polls=" + polls + " failures=" + failures;
    }

    /** Runs the request now and again each time the given seconds, read anew, have passed since it ended. */
    private Disposable repeat(Completable request, Callable<Integer> seconds) {
        // Each gap counts from the end of a request, and the seconds are read at that moment. A
        // pairing change or a new pollingInterval therefore applies from the next gap. The period
        // is the request time plus the seconds. poll never errors, so the loop never ends by
        // itself.
        return request.repeatWhen(done -> done.flatMap(ignore ->
                        Flowable.timer(seconds.call(), TimeUnit.SECONDS, coreDependencies.ioScheduler())))
                .subscribeOn(coreDependencies.ioScheduler())
                .subscribe();
    }

    /** One request; a failure is counted and the work goes on. */
    private Completable poll(WorkConfig config, Callable<Completable> request) {
        // Deferred so every attempt and every round builds a fresh request, for example with the
        // stored lastUpdatedDate or the current wake lock state. The timeout is per attempt, at
        // least 1 s. Negative retries become none. Example: apiTimeout 0 and apiRetry 2 allow up
        // to 3 attempts of 1 s each.
        return Completable.defer(request)
                .timeout(Math.max(1, config.apiTimeout), TimeUnit.SECONDS, coreDependencies.ioScheduler())
                .retry(Math.max(0, config.apiRetry))
                .doOnComplete(() -> polls++)
                .doOnError(e -> {
                    // Counted once per round, after all retries failed.
                    failures++;
                    AppLog.info("WorkerController::poll failed " + e);
                })
                .onErrorComplete();
    }

    /** Asks for the device as changed since the stored one's lastUpdatedDate; a changed one is stored. */
    private Completable fetchDevice(String uuid) {
        Device stored = appUpdater.getDevice();
        String since = stored != null ? stored.lastUpdatedDate : null;
        // Today's date in the device's default time zone.
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        // Only a device flagged as changed is stored, which in turn notifies observeDevice.
        return proxy.getDeviceByUuid(uuid, today, since)
                .flatMapCompletable(changed -> changed.flag
                        ? appUpdater.saveDevice(changed.convertToDevice()).ignoreElement()
                        : Completable.complete());
    }

    private int pollSeconds(WorkConfig config) {
        if (!config.isPaired.get()) return PAIRING_POLL_SECONDS;
        Device device = appUpdater.getDevice();
        // Example: paired with pollingInterval 0 or no stored device gives 60. Paired with 30
        // gives 30.
        return device != null && device.pollingInterval > 0 ? device.pollingInterval : DEFAULT_POLL_SECONDS;
    }

    /** Server events and commands on the device socket. */
    private class SocketCommands implements SocketListener {
        @Override
        public void onConnected() {
            AppLog.info("WorkerController::socket connected " + sessionId);
        }

        @Override
        public void onDisconnected() {
            AppLog.info("WorkerController::socket disconnected " + sessionId);
        }

        @Override
        public void onAssetChanged(String assetId) {
            // The listener always runs on the main scheduler. The asset id is not passed on.
            coreDependencies.mainScheduler().scheduleDirect(listener::onContentChanged);
        }

        /** The device changed on the server: fetch and store it now. */
        @Override
        public void onDeviceChanged() {
            // Before the first runAppWorking there is no uuid to fetch.
            if (config == null) return;
            // A single try, with no timeout or retry, and it is not counted in the stats.
            fetchDevice(config.uuid).subscribeOn(coreDependencies.ioScheduler())
                    .subscribe(() -> {}, e -> AppLog.info("WorkerController::onDeviceChanged " + e));
        }

        @Override
        public boolean onRs232Command(ComConnection externalCom, List<String> data, ResultCallback<Boolean> callback) {
            // Only RESPONSE_OK acks as true. Returning true at once marks the command handled
            // before the ack.
            listener.connectCom(externalCom, data, response -> callback.onResult(CommandExecution.RESPONSE_OK.equals(response)));
            return true;
        }

        /** HDMI-CEC on keeps the screen on, off lets it go. */
        @Override
        public boolean onHdmiCecChanged(boolean on) {
            if (on) wakeLockManager.acquire();
            else wakeLockManager.release();
            // The command always counts as handled.
            return true;
        }

        @Override
        public boolean onRefreshApp(ResultCallback<String> callback) {
            // Handled only if the listener says so. The listener's response becomes the ack.
            return listener.executeRefresh(callback::onResult);
        }
    }
}
