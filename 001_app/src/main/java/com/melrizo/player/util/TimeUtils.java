package com.melrizo.player.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Time formatting and parsing of the server's ISO 8601 dates.
 */
public final class TimeUtils {

    private static final String[] ISO_PATTERNS = {
        "yyyy-MM-dd'T'HH:mm:ss.SSSZ", "yyyy-MM-dd'T'HH:mm:ssZ", "yyyy-MM-dd'T'HH:mmZ"
    };

    private TimeUtils() {
    }

    /** A time of day as "HH:mm", e.g. format(3, 0) gives "03:00". */
    public static String format(int hour, int minute) {
        return String.format(Locale.US, "%02d:%02d", hour, minute);
    }

    /**
     * Milliseconds since the epoch of an ISO 8601 date-time with a zone, such as
     * "2024-05-01T08:30:00.000Z" or "2024-05-01T10:30:00+02:00"; -1 when it can't be parsed.
     */
    public static long parseMillis(String iso) {
        if (iso == null) return -1;
        String text = iso.trim();
        // SimpleDateFormat's Z (API 21) reads "+0200" only: turn "Z" and "+02:00" into that form.
        if (text.endsWith("Z") || text.endsWith("z")) {
            text = text.substring(0, text.length() - 1) + "+0000";
        } else if (text.matches(".*[+-]\\d\\d:\\d\\d$")) {
            text = text.substring(0, text.length() - 3) + text.substring(text.length() - 2);
        }
        for (String pattern : ISO_PATTERNS) {
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
            format.setLenient(false);
            try {
                return format.parse(text).getTime();
            } catch (ParseException ignored) {
                // try the next pattern
            }
        }
        return -1;
    }
}
