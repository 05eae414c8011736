package app.download;

import java.io.File;

/**
 * The result of one download: the local file, or the failure and whether trying again may help.
 */
public class AssetDownload {

    /** The downloaded (or already present) file; null when the download failed. */
    public final File file;
    /**
     * The cause of a failure; null on success.
     */
    public final Throwable error;
    private final boolean retryable;

    private AssetDownload(File file, Throwable error, boolean retryable) {
        this.file = file;
        this.error = error;
        this.retryable = retryable;
    }

    public static AssetDownload success(File file) {
        return new AssetDownload(file, null, false);
    }

    public static AssetDownload failure(Throwable error, boolean retryable) {
        return new AssetDownload(null, error, retryable);
    }

    /**
     * Failure is marked by a null file, not by the error, so a success never counts as failed.
     */
    public boolean hasFailed() {
        return file == null;
    }

    /** True for failures a later try may fix: network errors and server (5xx) errors. */
    public boolean isRetryable() {
        // A success is never retryable, whatever flag it was built with.
        return hasFailed() && retryable;
    }

    @Override
    public String toString() {
        return hasFailed() ? "AssetDownload{failed=" + error + ", retryable=" + retryable + "}"
                : "AssetDownload{file=" + file + "}";
    }
}
