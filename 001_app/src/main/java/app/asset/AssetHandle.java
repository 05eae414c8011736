package app.asset;

import java.io.File;

/**
 * An asset file in storage, or why it is not there. The empty handle has neither: nothing was
 * asked for.
 */
public class AssetHandle {
    public final File file;
    public final Exception error;

    private AssetHandle(File file, Exception error) {
        this.file = file;
        this.error = error;
    }

    public static AssetHandle empty() {
        return new AssetHandle(null, null);
    }

    public static AssetHandle of(File file) {
        return new AssetHandle(file, null);
    }

    public static AssetHandle failed(Exception error) {
        return new AssetHandle(null, error);
    }

    /**
     * True only for a failure; the empty handle also has no file yet reports false here, so check
     * file too.
     */
    public boolean isFailed() {
        return error != null;
    }
}
