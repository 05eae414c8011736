/*
 * Asks the app's ActivityManager for current system memory figures and reports the available
 * amount in whole megabytes.
 */
package com.melrizo.player.util;

import android.app.ActivityManager;
import android.content.Context;

import com.melrizo.player.App;

/** The device's memory. */
public final class MemoryUtils {

    private MemoryUtils() {
    }

    /** Available system memory in megabytes. */
    public static long getAvailableMemory() {
        ActivityManager manager = (ActivityManager) App.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        manager.getMemoryInfo(info);
        // Integer division truncates, so 1,572,864,000 bytes gives 1500, and anything under 1 MB
        // gives 0.
        return info.availMem / (1024 * 1024);
    }
}
