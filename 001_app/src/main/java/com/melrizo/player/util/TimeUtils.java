package com.melrizo.player.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public final class TimeUtils {

    private TimeUtils() {
    }

    /**
     * Parses a server date in UTC ("2024-05-01T10:20:30.000Z") to epoch millis. Null or an
     * unparsable string gives 0.
     */
    public static long parseMillis(String date) {
        if (date == null) return 0;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return format.parse(date).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }
}
