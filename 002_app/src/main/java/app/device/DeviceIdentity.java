/*
 * Derives one UUID for the whole process and keeps it in a static field shared by every instance.
 * The first constructor call reads a UUID stored in preferences, else makes a name-based UUID from
 * the device ID, else a random one, and writes the result back. Later runs reuse the stored value,
 * and later constructions skip the work.
 */
package app.device;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class DeviceIdentity {
    /**
     * volatile so the unsynchronized null check in the constructor sees a UUID fully published by
     * another thread.
     */
    private static volatile UUID cachedUuid;

    public DeviceIdentity(Context context, AppPreferences appPreferences) {
        if (cachedUuid == null) {
            synchronized (DeviceIdentity.class) {
                if (cachedUuid == null) {
                    String storedUuid = appPreferences.getUuid();
                    if (storedUuid != null) {
                        // UUID.fromString throws IllegalArgumentException if the stored text is
                        // not a valid UUID.
                        cachedUuid = UUID.fromString(storedUuid);
                    } else {
                        String androidId = readDeviceId(context);
                        if (!TextUtils.isEmpty(androidId)) {
                            // A name-based UUID maps the same device ID to the same UUID, so it
                            // can be rebuilt if preferences are cleared.
                            cachedUuid = UUID.nameUUIDFromBytes(androidId.getBytes(StandardCharsets.UTF_8));
                        } else {
                            // A random UUID cannot be rebuilt, so only the setUuid write below
                            // keeps it across runs.
                            cachedUuid = UUID.randomUUID();
                        }
                    }
                    // This also rewrites a UUID that was just read from preferences.
                    appPreferences.setUuid(cachedUuid.toString());
                }
            }
        }
    }

    /**
     * @return The Android ID of this device, or the telephony device ID when the
     * Android ID is 9774d56d682e549c.
     */
    private String readDeviceId(Context context) {
        String deviceId = null;
        try {
            deviceId = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            if ("9774d56d682e549c".equals(deviceId)) {
                // The shared placeholder is no device's own ID: it is dropped even if the
                // telephony lookup below fails.
                deviceId = null;
                TelephonyManager telephonyManager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
                // Any exception, such as a missing telephony service or permission, is caught
                // below and leaves deviceId null.
                deviceId = telephonyManager.getDeviceId();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return deviceId;
    }

    public UUID getUuid() {
        return cachedUuid;
    }
}
