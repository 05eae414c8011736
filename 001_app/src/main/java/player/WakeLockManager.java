package player;

import android.content.Context;
import android.os.PowerManager;

/**
 * Keeps the screen on when asked (acquire/release, the "keep screen on" setting), but holds the
 * wake lock only while the app is started; getState tells whether the screen is on now.
 */
public class WakeLockManager {
    private final PowerManager powerManager;
    private final PowerManager.WakeLock wakeLock;
    private boolean keepScreenOn;
    private boolean started;

    /**
     * FULL_WAKE_LOCK is deprecated on the platform, hence the suppression.
     */
    @SuppressWarnings("deprecation")
    public WakeLockManager(Context context) {
        // Application context, so the manager does not keep an activity alive.
        powerManager = (PowerManager) context.getApplicationContext().getSystemService(Context.POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(
                PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "player:screen");
        // Not reference counted, so one release drops the lock however many acquires came before;
        // update also checks isHeld.
        wakeLock.setReferenceCounted(false);
    }

    public void acquire() {
        keepScreenOn = true;
        update();
    }

    public void release() {
        keepScreenOn = false;
        update();
    }

    public void start() {
        started = true;
        update();
    }

    public void stop() {
        started = false;
        update();
    }

    /** True while the screen is on (interactive). */
    public boolean getState() {
        return powerManager.isInteractive();
    }

    /**
     * Holds the lock only while both started and keepScreenOn are true; repeated start or acquire
     * calls do nothing more.
     */
    private void update() {
        if (started && keepScreenOn) {
            if (!wakeLock.isHeld()) wakeLock.acquire();
        } else if (wakeLock.isHeld()) {
            wakeLock.release();
        }
    }
}
