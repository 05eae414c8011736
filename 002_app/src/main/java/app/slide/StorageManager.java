/*
 * Tracks whether external storage is enabled and which path it is limited to, and resolves the
 * directories where files are found or deleted. Device updates change this state and notify
 * registered listeners only when something differs. Every lookup searches external directories
 * first and the internal directory last.
 */
package app.slide;

import android.content.Context;
import android.text.TextUtils;

import com.melrizo.player.App;
import com.melrizo.player.util.DeviceUtils;
import com.melrizo.player.util.NameUtils;
import com.melrizo.player.util.FileUtils;
import com.melrizo.player.util.StoragePaths;
import com.melrizo.player.vo.Device;
import com.melrizo.player.vo.FeatureRest;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class StorageManager {

    private boolean externalStorage;
    private String externalStoragePath;
    /**
     * Holds no duplicates, and listeners are notified in registration order.
     */
    private final List listeners = new ArrayList();

    private void notifyListeners() {
        for (StorageListener storageListener : (List<StorageListener>) this.listeners) {
            storageListener.onStorageChanged();
        }
    }

    public void addListener(StorageListener listener) {
        if (!this.listeners.contains(listener)) {
            this.listeners.add(listener);
        }
    }

    /**
     * A change in the enabled flag, or in the path when the device has feature data, triggers one
     * notification. On a change with no feature data, the stored path is reset to null.
     */
    public void updateFromDevice(Device device) {
        if (device == null) {
            return;
        }
        boolean externalStorageChanged = this.externalStorage != device.externalStorage;
        FeatureRest feature = device.feature;
        if (feature != null && DeviceUtils.differs(this.externalStoragePath, feature.externalStoragePath)) {
            externalStorageChanged = true;
        }
        if (externalStorageChanged) {
            this.externalStorage = device.externalStorage;
            this.externalStoragePath = feature != null ? feature.externalStoragePath : null;
            notifyListeners();
        }
    }

    public void clearAll() {
        for (File dir : (List<File>) getStorageDirs()) {
            FileUtils.deleteFiles(dir, false);
        }
    }

    /**
     * Notifies only while external storage is enabled, even when nothing has changed.
     */
    public void refresh() {
        if (this.externalStorage) {
            notifyListeners();
        }
    }

    public void removeListener(StorageListener listener) {
        this.listeners.remove(listener);
    }

    /**
     * With onlyExternal false, every external directory is included whatever the settings. With
     * true, external directories count only when enabled, and only those under the path prefix
     * when a path is set. Example: path /mnt/a keeps /mnt/a/x but drops /mnt/b. The internal
     * directory is always appended last.
     */
    public List getDirs(boolean onlyExternal) {
        Context context = App.getInstance();
        File internalDir = StoragePaths.getInternalDir();
        List dirs = new ArrayList();
        if (!onlyExternal || this.externalStorage) {
            List<File> fileList = FileUtils.getExternalStorageDirs(context.getApplicationContext(), false);
            if (fileList != null && !fileList.isEmpty()) {
                for (File dir : fileList) {
                    if (!onlyExternal || TextUtils.isEmpty(this.externalStoragePath) || dir.getAbsolutePath().startsWith(this.externalStoragePath)) {
                        dirs.add(StoragePaths.getStorageDir(dir));
                    }
                }
            }
        }
        dirs.add(internalDir);
        return dirs;
    }

    /**
     * Returns the first existing match in search order, so an external copy wins over the internal
     * one. Returns null when there is no match or the name is null.
     */
    public File findFile(String fileName) {
        if (fileName != null) {
            for (File storageDir : (List<File>) getStorageDirs()) {
                File requestedFile = new File(storageDir, fileName);
                if (requestedFile.exists()) {
                    return requestedFile;
                }
            }
        }
        return null;
    }

    public List getStorageDirs() {
        return getDirs(true);
    }

    /**
     * Deletes the file from every storage directory that has it, not just the first. The results
     * of delete are not checked.
     */
    public void deleteFile(String nameOrUrl) {
        String fileName = NameUtils.getFileName(nameOrUrl);
        if (fileName != null) {
            for (File dir : (List<File>) getStorageDirs()) {
                File targetFile = new File(dir, fileName);
                if (targetFile.exists()) {
                    targetFile.delete();
                }
            }
        }
    }

    public File findFileNamed(String nameOrUrl) {
        return findFile(NameUtils.getFileName(nameOrUrl));
    }

    public interface StorageListener {
        void onStorageChanged();
    }
}
