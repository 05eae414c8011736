package com.melrizo.player.util;

import android.os.Build;
import android.text.TextUtils;

import java.util.TimeZone;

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

    /**
     * The hardware serial number, or "" when unknown or not readable by this app (from Android 10
     * on only privileged apps may read it).
     */
    @SuppressWarnings("deprecation")
    public static String getSerialNo() {
        String serial;
        try {
            serial = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? Build.getSerial() : Build.SERIAL;
        } catch (SecurityException e) {
            serial = null;
        }
        return serial == null || Build.UNKNOWN.equals(serial) ? "" : serial;
    }

    /** True when the two strings differ (two nulls are equal). */
    public static boolean differs(String a, String b) {
        return !TextUtils.equals(a, b);
    }
}
