package com.melrizo.player.util;

import java.time.Instant;

/**
 * Date and time helpers.
 */
public abstract class TimeUtils {

    /**
     * Epoch millis of an ISO-8601 instant such as "2024-05-01T09:00:00.000Z" (the server's JSON
     * date form); 0 when the text is null or does not parse.
     */
    public static long parseMillis(String date) {
        try {
            return Instant.parse(date).toEpochMilli();
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
