package app.download;

/**
 * One download, run synchronously on the calling (background) thread.
 */
public interface Downloader {
    /**
     * Blocks until done and returns the result, success or failure.
     */
    AssetDownload execute();
}
