package app.asset;

/** Hears an asset's file downloads, and that the asset's slide is made. */
public interface AssetProgressListener extends ProgressListener {
    /**
     * Separate from onComplete: this marks the slide made, not a download end.
     */
    void onLoaded();
}
