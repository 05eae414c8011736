/*
 * Plays a paged document as a slide by showing one page image at a time and advancing on a
 * repeating timer. Two timers drive it: the start timer set in onStart shows the start page when
 * it fires, and the advance timer set from applyPageState or setPaused steps through the pages
 * with wraparound every page duration. pageStartMillis and remainingMillis hold the page clock: a
 * nonzero start means the page is counting, and a nonzero remainder means it is stopped with that
 * much time left. getPlaybackMillis and setPaused read and convert between the two, and onPause
 * and onStop clear both and cancel both timers.
 */
package app.slide.fragment;

import app.wiring.LayoutIds;
import app.wiring.ViewIds;
import app.wiring.StringIds;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melrizo.player.App;
import com.melrizo.player.util.FileUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.melrizo.player.util.view.ImageViewRecyclable;
import com.melrizo.player.view.slide.data.PdfSlideData;
import com.melrizo.player.vo.ScaleImageType;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import java.io.File;
import java.util.concurrent.TimeUnit;

import com.google.android.exoplayer2.util.Util;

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
     * Time still left on the current page while its clock is stopped; 0 when the page is counting
     * or nothing is saved.
     */
    private long remainingMillis;
    /**
     * One-shot timer that calls onPageStart; null when none is pending.
     */
    private io.reactivex.disposables.Disposable pageStartTimer;
    /**
     * Repeating timer that calls onPageAdvance; null when none is pending.
     */
    private io.reactivex.disposables.Disposable pageAdvanceTimer;

    @Override
    public void onPause() {
        super.onPause();
        // pageIndex is kept, so the next applyPageState redraws only if the resume page differs.
        resetPageState();
    }

    @Override
    protected int getLayoutId() {
        return LayoutIds.pdf_slide;
    }

    @Override
    protected void bindViews(View parent) {
        // A null parent leaves imageView unset, and every page-drawing path then does nothing.
        if (parent != null) {
            this.imageView = parent.findViewById(ViewIds.pdf_image_view);
            this.imageView.setScaleType(this.toScaleType(slideData.scaleType));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        prepareContent();
        // Once resumed, applyPageState shows the page directly, so the start timer set in onStart
        // is cancelled.
        disposePageStartTimer();
        if (imageView != null) {
            applyPageState();
        }
        checkMemory();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Show the start page 3 seconds before the elapsed time
        long delay = getElapsedMillis() - 3000;
        // Example: elapsed 5000 gives a 2000 ms delay, and anything at or under 3000 fires at
        // once.
        schedulePageStart(delay < 0 ? 0 : delay);
    }

    @Override
    public void onStop() {
        super.onStop();
        resetPageState();
    }

    @Override
    protected Long getPlaybackMillis() {
        // Played time within the page comes from the saved remainder when stopped, else from the
        // page clock, else 0, with negatives clamped. Example: page duration 10000, page 2 and a
        // remainder of 4000 give 6000 + 20000 = 26000.
        long playedMillis = 0;
        if (remainingMillis > 0) {
            playedMillis = slideData.pageDuration - remainingMillis;
        } else if (pageStartMillis > 0) {
            playedMillis = System.currentTimeMillis() - pageStartMillis;
        }

        playedMillis = (playedMillis >= 0) ? playedMillis : 0;

        return playedMillis + (slideData.pageDuration * pageIndex);
    }

    @Override
    public boolean setPaused(boolean isPause, boolean isVisible) {
        // Returns false and changes nothing until bindViews has set imageView.
        if (imageView != null) {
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
                long millis = remainingMillis > 0 ? remainingMillis : 0;
                // The page start is set back by the time played before the pause, so the played
                // time goes on from there.
                pageStartMillis = System.currentTimeMillis() - (slideData.pageDuration - millis);
                // The first advance comes after the remainder and then every page duration. A
                // remainder of 6000 on a 10000 page puts the start 4000 ms back, while a remainder
                // of 0 sets it a full page back and advances at once.
                scheduleAdvance(millis);
                remainingMillis = 0;
            }

            return true;
        }

        return false;
    }

    @Override
    public boolean shouldIntercept() {
        return true;
    }

    public void hideError() {
        if (container != null) {
            View v = container.findViewById(ViewIds.placeholder_container);
            v.setVisibility(View.GONE);
        }
    }

    public void showError(String title, String message, String footer) {
        if (container != null) {
            View v = container.findViewById(ViewIds.placeholder_container);

            TextView textView = container.findViewById(ViewIds.placeholder_text);
            // The same layout as the image slide's placeholder: title, blank line, message, then
            // footer, with null parts dropped; both placeholder views must exist in the layout.
            textView.setText(((title != null) ? title + "\n\n" : "") + message
                    + ((footer != null) ? "\n" + footer : ""));

            v.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public static PdfSlideFragment newInstance(PdfSlideData slideData, int slideIndex, int totalSlides) {
        PdfSlideFragment f = new PdfSlideFragment();
        Bundle args = createArguments(slideData, slideIndex, totalSlides);

        f.setArguments(args);
        return f;
    }

    /**
     * Decodes the page at screen size for the current orientation, so a 1080x1920 display in
     * portrait gives 1080x1920, with no animation and no Glide disk cache.
     */
    void loadPageImage(File file) {
        Point size = Util.getCurrentDisplayModeSize(requireContext());

        boolean isLandscape = isLandscape();
        int width = isLandscape ? Math.max(size.x, size.y) : Math.min(size.x, size.y);
        int height = isLandscape ? Math.min(size.x, size.y) : Math.max(size.x, size.y);

        RequestOptions options = new RequestOptions()
                .override(width, height)
                .dontAnimate()
                .diskCacheStrategy(DiskCacheStrategy.NONE);

        // Loading into the same target every time makes Glide clear that target's previous
        // request, so only the newest page is delivered.
        Glide.with(App.getInstance())
                .asBitmap()
                .load(file)
                .apply(options)
                .into(this.bitmapTarget);

        FileUtils.touch(file);
    }

    //////////////////////////////////////////////////////////////////
    // private implementation details

    private final CustomTarget<Bitmap> bitmapTarget =
            new CustomTarget<Bitmap>() {

                @Override
                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                    // A bitmap that arrives before the view is bound is dropped.
                    if (imageView != null) {
                        imageView.setImageBitmap(resource);
                    }
                }

                @Override
                public void onLoadCleared(Drawable placeholder) {
                }
            };

    /**
     * The same mapping as the image slide: null or unknown names give FIT_CENTER.
     */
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
        // Wraps from the last page to the first: with 3 pages the order is 0, 1, 2, 0.
        if (pageIndex == (slideData.pageCount - 1)) {
            pageIndex = 0;
        } else {
            ++pageIndex;
        }
    }

    private void onPageStart(Long tick) {
        // Shows the start page without starting the page clock; timing begins in applyPageState or
        // setPaused.
        if (this.container != null && this.imageView != null) {
            pageIndex = slideData.getStartPosition().pageIndex;
            this.showCurrentPage();
        }
    }

    private void onPageAdvance(Long tick) {
        // Ticks that arrive while not resumed are dropped, and each accepted tick restarts the
        // page clock at now before drawing.
        if (isResumed() && this.imageView != null) {
            this.nextPage();
            pageStartMillis = System.currentTimeMillis();
            showCurrentPage();
        }
    }

    private void applyPageState() {
        // The resume position supplies both the page to show and the time left on it.
        PdfSlideData.PagePosition pageState = slideData.getResumePosition();
        int startPageIndex = pageState.pageIndex;
        long startDurationMillis = pageState.remainingMillis;

        // Redraws only when the page changes, so resuming on the same page does not reload its
        // image.
        if (startPageIndex != pageIndex) {
            pageIndex = startPageIndex;
            showCurrentPage();
        }

        // While playing, the clock starts now and the first advance waits for the saved remainder;
        // otherwise the remainder is stored for setPaused to pick up on resume.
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
            FileUtils.touch(slideData.file);
        }
    }

    private void schedulePageStart(long delayMs) {
        // Replaces any pending start timer; ticks arrive on the scheduler that schedulerProvider
        // gives.
        if (this.pageStartTimer != null) {
            this.pageStartTimer.dispose();
        }
        this.pageStartTimer =
                io.reactivex.Single.timer(
                                delayMs, TimeUnit.MILLISECONDS)
                        .observeOn(schedulerProvider.getScheduler())
                        .subscribe(this::onPageStart);
    }

    private void resetPageState() {
        pageStartMillis = 0;
        remainingMillis = 0;
        disposePageStartTimer();
        disposeAdvanceTimer();
    }

    private void scheduleAdvance(long delayMs) {
        disposeAdvanceTimer();
        // The first tick comes after delayMs, then one every page duration. Example: 6000 and
        // 10000 give advances at 6, 16 and 26 seconds.
        pageAdvanceTimer =
                io.reactivex.Observable.interval(
                                delayMs, slideData.pageDuration, TimeUnit.MILLISECONDS)
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(this::onPageAdvance);
    }

    private void showCurrentPage() {
        // A null page file leaves the display unchanged, and an absent file shows the pending or
        // missing text in place of the image.
        File imageFile = slideData.getPageFile(pageIndex);

        if (imageFile != null) {
            if (imageFile.exists()) {
                hideError();
                this.loadPageImage(imageFile);
            } else {
                boolean pending = slideData.isPending();
                showError(slideData.getDisplayName(),
                        this.getString(pending ? StringIds.file_pending_message : StringIds.file_missing_message),
                        pending ? null : this.getString(StringIds.file_missing_hint));
            }
        }
    }

    private void disposePageStartTimer() {
        // Nulling the field marks that no start timer is pending, so a second dispose call does
        // nothing.
        if (pageStartTimer != null) {
            pageStartTimer.dispose();
            pageStartTimer = null;
        }
    }

    private void disposeAdvanceTimer() {
        if (pageAdvanceTimer != null) {
            pageAdvanceTimer.dispose();
            pageAdvanceTimer = null;
        }
    }

    /** View showing the current page image */
    private ImageViewRecyclable imageView;
}
