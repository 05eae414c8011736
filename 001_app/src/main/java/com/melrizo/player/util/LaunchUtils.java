package com.melrizo.player.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

/**
 * Tells whether the app can start itself again (see {@link ScreenUtils#relaunch}).
 */
public final class LaunchUtils {

    private LaunchUtils() {
    }

    /**
     * A relaunch needs the package's launch intent and, from Android 10 on, the right to start an
     * activity from the background (granted with "display over other apps").
     */
    public static boolean canRelaunch(Context context) {
        // Without a launch intent, ScreenUtils.relaunch returns and does nothing.
        if (context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()) == null) {
            return false;
        }
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.Q || Settings.canDrawOverlays(context);
    }
}
