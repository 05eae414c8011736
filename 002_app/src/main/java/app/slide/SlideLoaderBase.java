package app.slide;

import com.melrizo.player.App;

import io.reactivex.Single;

import java.util.List;

/**
 * A load of slides. create() gives the load; when some file it needs is not in storage yet, the
 * empty event goes out first, at subscription.
 */
public abstract class SlideLoaderBase {

    /** True when every file the load needs is in storage. */
    protected abstract boolean hasUsableFiles();

    /**
     * Does nothing unless overridden.
     */
    protected void emitEmpty() {
    }

    protected abstract Single createSource();

    public Single create() {
        // Deferred so the file check runs at each subscription, not when create() is called.
        return Single.defer(() -> {
            if (!hasUsableFiles()) {
                emitEmpty();
            }
            return createSource();
        });
    }

    /** True when StorageManager finds every named file. */
    protected boolean checkFiles(List files) {
        StorageManager storage = App.getInstance().storageManager;
        // Stops at the first missing file. An empty list gives true.
        for (String name : (List<String>) files) {
            if (storage.findFile(name) == null) {
                return false;
            }
        }
        return true;
    }
}
