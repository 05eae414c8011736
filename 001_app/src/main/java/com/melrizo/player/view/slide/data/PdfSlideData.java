package com.melrizo.player.view.slide.data;

import com.melrizo.player.App;
import com.melrizo.player.vo.Assets;
import com.melrizo.player.vo.DisplayData;

import java.io.File;
import java.util.List;

/**
 * A PDF slide: the document file and its pages, stored as image files, each shown for
 * pageDuration milliseconds (the display's document time, else the asset's duration, else the
 * app's slide duration, as a slide without its own time gets).
 */
public class PdfSlideData extends FileSlideData {
    public final List<File> pageFiles;
    public final int pageCount;
    public final long pageDuration;
    /** How the pages fill the screen: the display's scale (ScaleImageType names). */
    public final String scaleType;

    public PdfSlideData(DisplayData displayData, Assets asset, File file, List<File> pageFiles, Exception error) {
        super(displayData, asset, file, error);
        this.pageFiles = pageFiles;
        // Counted once here, so later changes to pageFiles alter neither pageCount nor
        // getDuration.
        this.pageCount = pageFiles.size();
        // documentDuration is used as is; the other two are seconds times 1000. Example:
        // documentDuration 0 and asset duration 8 give 8000 per page.
        this.pageDuration = displayData.documentDuration > 0 ? displayData.documentDuration
                : (asset.duration > 0 ? asset.duration : App.getInstance().appPreferences.getSlideDuration()) * 1000L;
        this.scaleType = displayData.scale;
    }

    /** Where the document starts: the first page, for its whole page time. */
    public PagePosition getStartPosition() {
        return new PagePosition(0, pageDuration);
    }

    /** Where a resumed slide goes on: the document starts over, as nothing of the last run is kept. */
    public PagePosition getResumePosition() {
        return getStartPosition();
    }

    /** A page and the milliseconds it still shows. */
    public static class PagePosition {
        public final int pageIndex;
        public final long remainingMillis;

        public PagePosition(int pageIndex, long remainingMillis) {
            this.pageIndex = pageIndex;
            this.remainingMillis = remainingMillis;
        }
    }

    public File getPageFile(int pageIndex) {
        // An index out of range gives null rather than an exception.
        return pageIndex >= 0 && pageIndex < pageCount ? pageFiles.get(pageIndex) : null;
    }

    /** All pages show in turn. */
    @Override
    public long getDuration() {
        // Example: 3 pages at 8000 each give 24000; no pages give 0.
        return pageDuration * pageCount;
    }
}
