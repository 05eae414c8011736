package com.melrizo.player.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;

import com.melrizo.player.vo.StorageStat;

import com.melrizo.player.App;

import java.io.File;

/**
 * Device-wide defaults and places.
 */
public class StoragePaths {

    /** One background thread for short device work that must stay off the caller's thread, in order. */
    public static final java.util.concurrent.Executor executor = java.util.concurrent.Executors.newSingleThreadExecutor();

    /**
     * A signage screen stays on while it plays, so keeping awake is on until the user turns it off.
     */
    public static boolean defaultKeepAwake() {
        return true;
    }

    /** The folder for downloaded content on internal storage, created when missing. */
    public static File getInternalDir() {
        return getStorageDir(App.getInstance().getFilesDir());
    }

    /** The folder for downloaded content inside an app folder (internal or external), created when missing. */
    public static File getStorageDir(File appDir) {
        File dir = new File(appDir, "content");
        // The result of mkdirs is ignored: callers get the File whether or not the folder could be
        // made.
        dir.mkdirs();
        return dir;
    }

    /** Space on the device's data volume, or null when it cannot be read. */
    public static StorageStat getStorageStat() {
        try {
            StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
            long available = stat.getAvailableBytes();
            // Used is total minus what apps may use, so space kept back by the system counts as
            // used.
            return new StorageStat(stat.getTotalBytes() - available, available);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** The device's total memory in bytes. */
    public static long getTotalMemory(Context context) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
        return info.totalMem;
    }

    /** Runs the task on the main thread. */
    public static void post(Runnable task) {
        // A new Handler each call. The task runs after the current main-thread work, even when
        // called from the main thread.
        new Handler(Looper.getMainLooper()).post(task);
    }
}
