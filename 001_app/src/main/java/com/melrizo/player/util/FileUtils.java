package com.melrizo.player.util;

import android.content.Context;
import android.os.Environment;

import com.google.gson.Gson;
import com.melrizo.player.vo.DeviceConfig;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * File helpers: external storage folders, reading, touching and deleting files.
 */
public final class FileUtils {

    private FileUtils() {
    }

    /**
     * The app's folders on mounted external storage (Context.getExternalFilesDirs). Without
     * includeEmulated only removable volumes (SD cards, USB drives) are listed.
     */
    public static List<File> getExternalStorageDirs(Context context, boolean includeEmulated) {
        List<File> dirs = new ArrayList<>();
        // Entries are null for volumes that are not available; they are skipped.
        for (File dir : context.getExternalFilesDirs(null)) {
            if (dir == null) continue;
            // A volume's state is checked one by one, so an unmounted SD card is left out while
            // the others are listed.
            if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState(dir))) continue;
            if (includeEmulated || isRemovable(dir)) dirs.add(dir);
        }
        return dirs;
    }

    private static boolean isRemovable(File dir) {
        try {
            return Environment.isExternalStorageRemovable(dir);
        } catch (IllegalArgumentException e) {
            return false; // not on a storage volume Android knows
        }
    }

    /**
     * The root of the volume that holds an app folder ("/storage/AB12-CD34/Android/data/..." gives
     * "/storage/AB12-CD34"), where a user puts media files; other folders are returned as is.
     */
    public static File getMediaRoot(File dir) {
        String path = dir.getAbsolutePath();
        int i = path.indexOf("/Android/data/");
        // i > 0 keeps a path that starts with "/Android/data/" whole instead of cutting it to "".
        return i > 0 ? new File(path.substring(0, i)) : dir;
    }

    /** The file's text as UTF-8, or null when it can't be read. */
    public static String readText(File file) {
        // The whole file is read into memory.
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) out.write(buffer, 0, n);
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            AppLog.debug("FileUtils::readText " + file + " " + e);
            return null;
        }
    }

    /** The app config bundled as an asset (the fallback when the server gives none), or null. */
    public static DeviceConfig readDeviceConfig(Context context, String assetName) {
        try (InputStream in = context.getAssets().open(assetName)) {
            return new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), DeviceConfig.class);
        } catch (IOException e) {
            AppLog.debug("FileUtils::readDeviceConfig " + assetName + " " + e);
            return null;
        }
    }

    /** Sets the file's modified time to now; false when the file is missing or can't be changed. */
    public static boolean touch(File file) {
        // The file must exist, so a touch never creates it.
        return file.exists() && file.setLastModified(System.currentTimeMillis());
    }

    /**
     * Deletes everything inside the folder, and the folder too when deleteDir is set.
     */
    public static void deleteFiles(File dir, boolean deleteDir) {
        // listFiles gives null when dir is not a folder or can't be listed. Then nothing inside is
        // deleted.
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) delete(child);
        }
        if (deleteDir) dir.delete();
    }

    /** Deletes a file, or a folder with all it holds; true when nothing is left. */
    public static boolean delete(File file) {
        if (file.isDirectory()) deleteFiles(file, false);
        // A file that was already gone counts as deleted.
        return file.delete() || !file.exists();
    }
}
