package com.melrizo.player.util;

import android.util.Log;

/**
 * The app's log: writes messages to logcat under one tag.
 */
public final class AppLog {

    /**
     * Every message from the app is written under this tag, so one logcat filter on it shows all
     * of them.
     */
    private static final String TAG = "MelrizoPlayer";

    private AppLog() {
    }

    public static void info(String message) {
        Log.i(TAG, message);
    }

    public static void debug(String message) {
        Log.d(TAG, message);
    }
}
