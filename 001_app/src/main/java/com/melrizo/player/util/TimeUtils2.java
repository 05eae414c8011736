package com.melrizo.player.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The device's clock as reported to the server.
 */
public final class TimeUtils2 {

    private TimeUtils2() {
    }

    /** The device's current local time in ISO 8601 with its offset, e.g. "2024-05-01T10:30:00+0200". */
    public static String getDeviceTime() {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US).format(new Date());
    }
}
