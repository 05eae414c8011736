package app.asset;

/** Hears one file's download: the fraction and bytes so far, and its end. */
public interface ProgressListener {
    void onProgress(float progress, long current, long total);

    /**
     * UrlAsset.load calls this only after a successful download.
     */
    void onComplete();
}
