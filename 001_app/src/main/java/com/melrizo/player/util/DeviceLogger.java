package com.melrizo.player.util;

import android.content.Context;

/**
 * Logs messages about this device and app (such as the result of an update check).
 */
public final class DeviceLogger {

    private DeviceLogger() {
    }

    /** Writes the message to the app log; the context names the package it comes from. */
    public static void log(Context context, String message) {
        // The context must not be null; its package name tags the line.
        AppLog.info("DeviceLogger[" + context.getPackageName() + "] " + message);
    }
}
