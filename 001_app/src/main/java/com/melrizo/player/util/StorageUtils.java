package com.melrizo.player.util;

import com.melrizo.player.vo.StorageStat;

import java.io.File;
import java.util.Locale;

/**
 * Storage figures for the storage dialog.
 */
public final class StorageUtils {

    private StorageUtils() {
    }

    /** Bytes in binary units with one decimal, e.g. 1536 gives "1.5 KB". */
    public static String formatSize(long bytes) {
        // Negative sizes also end here and print as plain bytes.
        if (bytes < 1024) return bytes + " B";
        // The highest set bit divided by 10 picks the unit. 1536 has bit 10, giving 1 (KB), and 1
        // GiB has bit 30, giving 3 (GB).
        int unit = (63 - Long.numberOfLeadingZeros(bytes)) / 10;
        return String.format(Locale.US, "%.1f %cB", bytes / (double) (1L << (unit * 10)), " KMGTPE".charAt(unit));
    }

    /** The volume a storage directory lies on: the path before "/Android/", else the path itself. */
    public static String getDisplayPath(String path) {
        int androidDir = path == null ? -1 : path.indexOf("/Android/");
        // "> 0" keeps a path that starts with "/Android/" whole.
        return androidDir > 0 ? path.substring(0, androidDir) : path;
    }

    /** Used and available bytes of the volume that holds dir; null when dir does not exist. */
    public static StorageStat getStorageStat(File dir) {
        if (dir == null || !dir.exists()) return null;
        // Available is the space this app may use, which can be less than the free space.
        return new StorageStat(dir.getTotalSpace() - dir.getFreeSpace(), dir.getUsableSpace());
    }
}
