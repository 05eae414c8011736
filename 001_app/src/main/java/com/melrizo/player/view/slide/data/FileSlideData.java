package com.melrizo.player.view.slide.data;

import com.melrizo.player.vo.Assets;
import com.melrizo.player.vo.DisplayData;

import java.io.File;

/**
 * A slide that shows a file from storage. A failed download leaves the file null and the error
 * set.
 */
public abstract class FileSlideData extends SlideData {
    /**
     * Not final: ImageSlideData.update replaces it with a newer picture.
     */
    public File file;
    public final Exception error;

    protected FileSlideData(DisplayData displayData, Assets asset, File file, Exception error) {
        super(displayData, asset);
        this.file = file;
        this.error = error;
    }

    /**
     * A failed slide may still hold a file, so hasFailed and isCached are checked separately.
     */
    public boolean hasFailed() {
        return error != null;
    }

    /** True when the file is in storage. */
    public boolean isCached() {
        return file != null && file.exists();
    }

    /** True while the file is still to come: no file yet and no failure. */
    public boolean isPending() {
        // A file that is set but not yet on disk is neither pending nor cached.
        return file == null && error == null;
    }

    public String getDisplayName() {
        // Prefers the file name, then the asset's AWSS3ID; null when both are missing.
        return file != null ? file.getName() : asset != null ? asset.AWSS3ID : null;
    }

    @Override
    public Exception getError() {
        return error;
    }
}
