package com.melrizo.player.util;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs work on the main (UI) thread.
 */
public final class ThreadUtils {

    private static Handler mainHandler;

    private ThreadUtils() {
    }

    /** Runs at once when already on the main thread, otherwise posts to it. */
    public static void runOnMainThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            // Runs synchronously, so its effects are done when the call returns.
            runnable.run();
        } else {
            handler().post(runnable);
        }
    }

    private static synchronized Handler handler() {
        // Made on first use, and made again when the cached one is not on the current main looper.
        if (mainHandler == null || mainHandler.getLooper() != Looper.getMainLooper()) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }
}
