package com.melrizo.player;

import android.os.SystemClock;

import com.melrizo.player.util.AppLog;
import com.melrizo.player.vo.UserExitType;

/**
 * The user left the app on purpose (another app opened from a kiosk player) for some seconds:
 * until then crash recovery does not bring the app back (App.needsRecover).
 */
public class UserExitManager {
    private UserExitType type;
    private long until;

    public synchronized void setUserExit(UserExitType type, int seconds) {
        this.type = type;
        // Negative seconds count as 0, so the exit ends at once; 30 gives now + 30000 ms on the
        // elapsed clock.
        this.until = SystemClock.elapsedRealtime() + Math.max(0, seconds) * 1000L;
        AppLog.info("UserExitManager::user exit " + type + " for " + seconds + " s");
    }

    /** True while a user exit's time lasts. */
    public synchronized boolean isUserExit() {
        return type != null && SystemClock.elapsedRealtime() < until;
    }
}
