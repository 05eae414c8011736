package com.melrizo.player.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * The device id used for pairing, kept in its own preferences file so that clearing the app's
 * settings keeps it, and the CPU serial number used for auto pairing.
 */
public final class PairingStore {

    private static final String PREFS = "pairing_store";
    private static final String KEY_DEVICE_ID = "device_id";

    private PairingStore() {
    }

    /** The stored device id, or null when none was saved. */
    public static String readDeviceId(Context context) {
        // Any context gives the same file, since prefs() goes through the application context.
        return prefs(context).getString(KEY_DEVICE_ID, null);
    }

    public static void saveDeviceId(Context context, String deviceId) {
        // apply writes in the background. A read right after, in this process, already sees the
        // new id.
        prefs(context).edit().putString(KEY_DEVICE_ID, deviceId).apply();
    }

    /**
     * The "Serial" value of /proc/cpuinfo, or "" when the file has none or can't be read.
     */
    public static String getCpuId() {
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/cpuinfo"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                int colon = line.indexOf(':');
                // colon > 0 skips lines with no key. The key is compared without case or blanks,
                // and the first "Serial" line wins.
                if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase("Serial")) {
                    return line.substring(colon + 1).trim();
                }
            }
        } catch (IOException e) {
            AppLog.debug("PairingStore::getCpuId " + e);
        }
        return "";
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
