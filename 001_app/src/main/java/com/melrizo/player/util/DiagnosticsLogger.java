package com.melrizo.player.util;

import android.content.Context;

/**
 * Logs the device's pairing state for diagnostics.
 */
public final class DiagnosticsLogger {

    private DiagnosticsLogger() {
    }

    public static void logPaired(Context context, boolean paired) {
        AppLog.info("DiagnosticsLogger[" + context.getPackageName() + "] paired: " + paired);
    }
}
