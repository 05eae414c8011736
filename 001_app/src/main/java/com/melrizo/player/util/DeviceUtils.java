package com.melrizo.player.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.WebView;

import com.melrizo.player.vo.BrowserInfo;

import java.util.TimeZone;
import java.util.UUID;

/**
 * Facts about this device (time zone, serial number) and a small comparison helper.
 */
public final class DeviceUtils {

    private DeviceUtils() {
    }

    /** The device's time zone id, e.g. "Europe/Paris". */
    public static String getTimezone() {
        return TimeZone.getDefault().getID();
    }

    /** The screen's size in pixels. */
    public static com.melrizo.player.vo.Size getScreenSize() {
        return new com.melrizo.player.vo.Size(ScreenUtils.getScreenWidth(), ScreenUtils.getScreenHeight());
    }

    /**
     * Before the app is started from the background (crash recovery): turns the screen on for a
     * moment, so the started screen is shown.
     */
    @SuppressWarnings("deprecation")
    public static void prepareAppLaunch(Context context) {
        android.os.PowerManager pm = (android.os.PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (pm == null) return;
        // The timed acquire releases itself after 10 s, so no release call is needed. Without a
        // PowerManager the screen is not woken.
        pm.newWakeLock(android.os.PowerManager.SCREEN_BRIGHT_WAKE_LOCK | android.os.PowerManager.ACQUIRE_CAUSES_WAKEUP,
                "melrizo:launch").acquire(10000L);
    }

    /**
     * The hardware serial number, or "" when unknown or not readable by this app (from Android 10
     * on only privileged apps may read it).
     */
    @SuppressWarnings("deprecation")
    public static String getSerialNo() {
        String serial;
        try {
            // From Android 8 on, getSerial needs the phone-state permission and throws
            // SecurityException without it. That case gives "".
            serial = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? Build.getSerial() : Build.SERIAL;
        } catch (SecurityException e) {
            serial = null;
        }
        // Build.UNKNOWN is reported as "" too, so callers only have to test for empty.
        return serial == null || Build.UNKNOWN.equals(serial) ? "" : serial;
    }

    /**
     * True when a display of this size shows portrait under the rotation preference (degrees as a
     * string, "" for none): 90 and 270 swap width and height.
     */
    public static boolean isPortrait(String rotation, com.melrizo.player.vo.Size size) {
        // Example: 1920x1080 with "90" counts as portrait; with "" or "180" it does not. A square
        // size is never portrait.
        boolean turned = "90".equals(rotation) || "270".equals(rotation);
        return turned ? size.width > size.height : size.height > size.width;
    }

    /** True when the two strings differ (two nulls are equal). */
    public static boolean differs(String a, String b) {
        return !TextUtils.equals(a, b);
    }

    /**
     * The WebView this device shows web content with (package name and version), or null when
     * none is known (before Android 8 or without a WebView).
     */
    public static BrowserInfo getBrowserInfo(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return null;
        // getCurrentWebViewPackage exists only from Android 8, which the check above guards.
        PackageInfo webView = WebView.getCurrentWebViewPackage();
        return webView != null ? new BrowserInfo(webView.packageName, webView.versionName) : null;
    }

    /**
     * A new random secret for a registration request; the server keeps the one it gets when it
     * first creates the device.
     */
    public static String getSecret() {
        // Each call gives a different value, so a caller that needs it again must keep the one it
        // sent.
        return UUID.randomUUID().toString();
    }
}
