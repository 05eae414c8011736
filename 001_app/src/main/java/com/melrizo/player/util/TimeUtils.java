package com.melrizo.player.util;

import java.text.SimpleDateFormat;
import java.time.OffsetDateTime;
import java.util.Date;
import java.util.Locale;

/**
 * Date and time helpers.
 */
public abstract class TimeUtils {

    /** A time of day as "HH:mm", e.g. format(3, 0) gives "03:00". */
    public static String format(int hour, int minute) {
        // Locale.US keeps ASCII digits whatever the device language.
        return String.format(Locale.US, "%02d:%02d", hour, minute);
    }

    /**
     * Epoch millis of an ISO-8601 instant such as "2024-05-01T09:00:00.000Z" or with an offset such as "+02:00" (the server's JSON
     * date form); 0 when the text is null or does not parse.
     */
    public static long parseMillis(String date) {
        try {
            // The text must carry an offset or Z; one without it, or null, throws and gives 0.
            return OffsetDateTime.parse(date).toInstant().toEpochMilli();
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** The device's current local time in ISO 8601 with its offset, e.g. "2024-05-01T10:30:00+0200". */
    public static String getDeviceTime() {
        // Z prints the offset as +HHmm with no colon. A new formatter each call, as
        // SimpleDateFormat is not thread-safe.
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US).format(new Date());
    }
}
