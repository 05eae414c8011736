package status;

import android.content.Context;

import com.melrizo.player.vo.Device;

import common.Analytics;
import core.CoreDependencies;
import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import player.WakeLockManager;

import java.util.concurrent.TimeUnit;

/**
 * Reports the player's status: at once for an event (report), and as a heartbeat every
 * device.heartbeatInterval seconds (60 when the device gives none) while started. A report names
 * the reason, the device id and whether the screen is on. It goes through Analytics (the app log):
 * the program's RequestProxy is not reachable from here, so the server heartbeat is not sent by it.
 */
public class StatusReporter {
    static final int DEFAULT_HEARTBEAT_SECONDS = 60;

    private final Analytics analytics;
    private final CoreDependencies coreDependencies;
    private final WakeLockManager wakeLockManager;
    private Device device;
    private Disposable heartbeat;
    private int heartbeatSeconds;

    public StatusReporter(Context context, Analytics analytics, CoreDependencies coreDependencies, WakeLockManager wakeLockManager) {
        this.analytics = analytics;
        this.coreDependencies = coreDependencies;
        this.wakeLockManager = wakeLockManager;
    }

    public void report(String reason) {
        // Before any device is set, reports say device=null.
        String deviceId = device != null ? device._id : null;
        analytics.logEvent("status " + reason + " device=" + deviceId + " screenOn=" + wakeLockManager.getState());
    }

    /** A new heartbeat interval takes effect at once when started. */
    public void setDevice(Device device) {
        this.device = device;
        // Restarts only a running heartbeat whose interval changed; a stopped reporter stays
        // stopped and takes the new interval on its next start.
        if (heartbeat != null && heartbeatSeconds(device) != heartbeatSeconds) start();
    }

    public void start() {
        // Disposes any running heartbeat first, so repeated calls never leave two intervals
        // ticking.
        stop();
        heartbeatSeconds = heartbeatSeconds(device);
        // The first report comes one full interval after start, not at once; ticks are timed on
        // the io scheduler and reported on the main one.
        heartbeat = Observable.interval(heartbeatSeconds, TimeUnit.SECONDS, coreDependencies.ioScheduler())
                .observeOn(coreDependencies.mainScheduler())
                .subscribe(tick -> report("heartbeat"));
    }

    public void stop() {
        if (heartbeat != null) {
            heartbeat.dispose();
            heartbeat = null;
        }
    }

    /** The device's heartbeat interval in seconds; 60 when there is no device or it gives none. */
    public static int heartbeatSeconds(Device device) {
        // Zero or negative falls back to 60, e.g. 0 gives 60 and 30 gives 30.
        return device != null && device.heartbeatInterval > 0 ? device.heartbeatInterval : DEFAULT_HEARTBEAT_SECONDS;
    }
}
