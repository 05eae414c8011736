package app.slide.fragment;

import app.wiring.LayoutIds2;
import app.wiring.RadioIds;
import app.wiring.StringIds2;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melrizo.player.App;
import com.melrizo.player.util.FileUsageTracker;
import com.melrizo.player.util.GlideHelper;
import com.melrizo.player.util.view.ImageViewRecyclable;
import com.melrizo.player.view.slide.data.PdfSlideData;
import com.melrizo.player.vo.ScaleImageType;

import java.io.File;
import java.util.concurrent.TimeUnit;

import v2.W;

/**
 * Slide renderer for PDF assets.
 *
 * Each page is available as an image file that is loaded as a {@link Bitmap} into an
 * {@link ImageViewRecyclable}. Each page is shown for {@link PdfSlideData#pageDuration} millis
 * before advancing. Elapsed playback time is reported as
 * {@code pageIndex * pageDurationMillis + elapsedWithinPageMillis}.
 */
public class PdfSlideFragment extends FileSlideFragment<PdfSlideData> {

    // Position of the current page which is being displayed, -1 means page is not yet prepared
    private int pageIndex = -1;

    // The real start time of the current page in millis, 0 means page playtime has not started
    private long pageStartMillis;
    /**
     * Time left on the current page while paused; 0 when running or not started.
     */
    private long remainingMillis;
    private P5.b pageTimer;
    private P5.b pageAdvanceTimer;

    @Override
    public void F1() {
        super.F1();
        resetPageState();
    }

    @Override
    protected int getLayoutId() {
        return LayoutIds2.pdf_slide;
    }

    @Override
    protected void bindViews(View parent) {
        if (parent != null) {
            this.imageView = (ImageViewRecyclable) parent.findViewById(RadioIds.pdf_image_view);
            this.imageView.setScaleType(this.toScaleType(slideData.scaleType));
        }
    }

    @Override
    public void K1() {
        super.K1();
        // Page state is applied only once the page view has been bound.
        prepareContent();
        disposePageTimer();
        if (imageView != null) {
            applyPageState();
        }
        checkMemory();
    }

    @Override
    public void M1() {
        super.M1();
        // Show the start page 3 seconds before the elapsed time
        long delay = getElapsedMillis() - 3000;
        schedulePageStart(delay < 0 ? 0 : delay);
    }

    @Override
    public void N1() {
        super.N1();
        resetPageState();
    }

    @Override
    protected Long getPlaybackMillis() {
        long playedMillis = 0;
        // While paused, the played time is the page duration minus the remaining time; while
        // running, it is measured from the page start.
        if (remainingMillis > 0) {
            playedMillis = slideData.pageDuration - remainingMillis;
        } else if (pageStartMillis > 0) {
            playedMillis = System.currentTimeMillis() - pageStartMillis;
        }

        playedMillis = (playedMillis >= 0) ? playedMillis : 0;

        // Example: page 2 with a 10000 ms page duration and 4000 ms played reports 24000.
        return playedMillis + (slideData.pageDuration * pageIndex);
    }

    @Override
    public boolean handleBack(boolean isPause, boolean isVisible) {
        if (imageView != null) {
            // Pausing stores the remaining time and stops advancing; resuming counts down from the
            // stored remainder.
            if (isPause) {
                // paused
                if (pageStartMillis > 0) {
                    long elapsed = System.currentTimeMillis() - pageStartMillis;
                    remainingMillis = slideData.pageDuration - elapsed;
                    pageStartMillis = 0;
                }

                disposeAdvanceTimer();
            } else {
                // resumed
                pageStartMillis = System.currentTimeMillis();

                long millis = remainingMillis > 0 ? remainingMillis : 0;
                scheduleAdvance(millis);
                remainingMillis = 0;
            }

            return true;
        }

        return false;
    }

    @Override
    public boolean shouldIntercept() {
        // The PDF slide handles input itself, unlike the other slide types.
        return true;
    }

    public void hideError() {
        if (container != null) {
            View v = container.findViewById(RadioIds.placeholder_container);
            v.setVisibility(View.GONE);
        }
    }

    public void showError(String title, String message, String footer) {
        if (container != null) {
            View v = container.findViewById(RadioIds.placeholder_container);

            TextView textView = (TextView) container.findViewById(RadioIds.placeholder_text);
            textView.setText(((title != null) ? title + "\n\n" : "") + message
                    + ((footer != null) ? "\n" + footer : ""));

            v.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void o1(Bundle savedInstanceState) {
        super.o1(savedInstanceState);
    }

    public static PdfSlideFragment newInstance(PdfSlideData slideData, int slideIndex, int totalSlides) {
        PdfSlideFragment f = new PdfSlideFragment();
        Bundle args = createArguments(slideData, slideIndex, totalSlides);

        f.x2(args);
        return f;
    }

    void loadPageImage(File file) {
        Point size = W.P(r2());

        boolean isLandscape = isLandscape();
        int width = isLandscape ? Math.min(size.x, size.y) : Math.max(size.x, size.y);
        int height = isLandscape ? Math.max(size.x, size.y) : Math.min(size.x, size.y);

        // The page bitmap is sized to the screen sides, ordered by orientation as for images.
        c1.c options = new c1.c()
                .a0(width, height)
                .k()
                .j(N0.a_2.b);

        GlideHelper.with(App.getInstance())
                .F()
                .X0(file)
                .N0(options)
                .A0(this.bitmapTarget);

        FileUsageTracker.markUsed(file);
    }

    //////////////////////////////////////////////////////////////////
    // private implementation details

    private final d1.c bitmapTarget =
            new d1.c() {

                @Override
                public void d(Object resouce, e1.b transition) {
                l((Bitmap) resouce, transition);
                }

                public void l(Bitmap resource, e1.b transition) {
                    if (imageView != null) {
                        imageView.setImageBitmap(resource);
                    }
                }

                @Override
                public void i(Drawable placeholder) {
                }
            };

    private ImageView.ScaleType toScaleType(String scaleType) {
        if (ScaleImageType.Fit.getName().equals(scaleType)) {
            return ImageView.ScaleType.FIT_CENTER;
        } else if (ScaleImageType.Stretch.getName().equals(scaleType)) {
            return ImageView.ScaleType.FIT_XY;
        } else if (ScaleImageType.Zoom.getName().equals(scaleType)) {
            return ImageView.ScaleType.CENTER_CROP;
        } else if (ScaleImageType.None.getName().equals(scaleType)) {
            return ImageView.ScaleType.CENTER_INSIDE;
        }

        return ImageView.ScaleType.FIT_CENTER;
    }

    private void nextPage() {
        // After the last page the slide wraps back to page 0.
        if (pageIndex == (slideData.pageCount - 1)) {
            pageIndex = 0;
        } else {
            ++pageIndex;
        }
    }

    private void onPageStart(Long t) {
        if (this.container != null && this.imageView != null) {
            pageIndex = slideData.getStartPosition().pageIndex;
            this.showCurrentPage();
        }
    }

    private void onPageAdvance(Long t) {
        if (D() && this.imageView != null) {
            this.nextPage();
            pageStartMillis = System.currentTimeMillis();
            showCurrentPage();
        }
    }

    private void applyPageState() {
        PdfSlideData.PagePosition pageState = slideData.getResumePosition();
        int startPageIndex = pageState.pageIndex;
        long startDurationMillis = pageState.remainingMillis;

        // The page is redrawn only when the index actually changes.
        if (startPageIndex != pageIndex) {
            pageIndex = startPageIndex;
            showCurrentPage();
        }

        // While paused, the countdown is stored as remaining time to be picked up on resume.
        if (this.isPlaybackActive()) {
            pageStartMillis = System.currentTimeMillis();
            remainingMillis = 0;

            // Start page count down
            scheduleAdvance(startDurationMillis);
        } else {
            pageStartMillis = 0;
            remainingMillis = startDurationMillis;
        }

        if (slideData.file != null) {
            FileUsageTracker.markUsed(slideData.file);
        }
    }

    private void schedulePageStart(long delayMs) {
        if (this.pageTimer != null) {
            this.pageTimer.h();
        }
        this.pageTimer =
                M5.r.I(
                                delayMs, TimeUnit.MILLISECONDS)
                        .v(schedulerProvider.getScheduler())
                        .C(this::onPageStart);
    }

    private void resetPageState() {
        pageStartMillis = 0;
        remainingMillis = 0;
        disposePageTimer();
        disposeAdvanceTimer();
    }

    private void scheduleAdvance(long delayMs) {
        disposeAdvanceTimer();
        // The first advance comes after the delay, then one every page duration.
        pageAdvanceTimer =
                M5.l.U(
                                delayMs, slideData.pageDuration, TimeUnit.MILLISECONDS)
                        .b0(O5.a_2.a())
                        .l0(this::onPageAdvance);
    }

    private void showCurrentPage() {
        File imageFile = slideData.getPageFile(pageIndex);

        // A null page file shows nothing and does not change the error view.
        if (imageFile != null) {
            if (imageFile.exists()) {
                hideError();
                this.loadPageImage(imageFile);
            } else {
                boolean handled = slideData.isPending();
                showError(slideData.getDisplayName(),
                        this.L0(handled ? StringIds2.file_pending_message : StringIds2.file_missing_message),
                        handled ? null : this.L0(StringIds2.file_missing_hint));
            }
        }
    }

    private void disposePageTimer() {
        if (pageTimer != null) {
            pageTimer.h();
            pageTimer = null;
        }
    }

    private void disposeAdvanceTimer() {
        if (pageAdvanceTimer != null) {
            pageAdvanceTimer.h();
            pageAdvanceTimer = null;
        }
    }

    /** View showing the current page image */
    private ImageViewRecyclable imageView;
}
