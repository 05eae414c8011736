package com.melrizo.player.util;

import java.util.Locale;

/** Text forms of numbers for the screen. */
public final class FormatUtils {

    private FormatUtils() {
    }

    /** A byte count in B, KB, MB or GB with one decimal, e.g. 1536 gives "1.5 KB"; below 0 gives "?". */
    public static String formatSize(long bytes) {
        if (bytes < 0) return "?";
        // Locale.US keeps "." as the decimal point on every device. 1048576 gives "1.0 MB". GB is
        // the top unit: 2 TB gives "2048.0 GB".
        if (bytes < 1024) return bytes + " B";
        String[] units = {"KB", "MB", "GB"};
        double value = bytes / 1024.0;
        int unit = 0;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.1f %s", value, units[unit]);
    }
}
