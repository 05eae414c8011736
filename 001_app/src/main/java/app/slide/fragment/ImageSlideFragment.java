/*
 * Shows one image file as a slide, loading it with Glide at screen size and swapping in a text
 * placeholder when the file is missing, pending or fails to decode. For screen-capture assets it
 * also drives ScreenCaptureHelper: onResume starts it, a one-shot timer set in onStart starts it
 * again at the lead time, and each finished capture calls onCaptureReady, which updates the slide
 * data and reloads the image. onPause and onStop both dispose the timer and stop the helper. The
 * helper is created in onCreate, and the later lifecycle methods rely on it.
 */
package app.slide.fragment;

import app.capture.ScreenCaptureHelper;
import app.wiring.ViewIds;
import app.wiring.StringIds;
import app.wiring.LayoutIds;

import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.melrizo.player.App;
import com.melrizo.player.util.FileUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.melrizo.player.view.slide.data.ImageSlideData;
import com.melrizo.player.vo.AppType;
import com.melrizo.player.vo.Assets;
import com.melrizo.player.vo.ScaleImageType;

import java.io.File;
import java.util.concurrent.TimeUnit;

import com.google.android.exoplayer2.util.Util;

public class ImageSlideFragment extends FileSlideFragment<ImageSlideData> implements ScreenCaptureHelper.Listener, RequestListener<Drawable> {

    /**
     * Looked up in showPlaceholder and stays null until a placeholder has been shown once, so
     * hidePlaceholder does nothing before that.
     */
    private View placeholderView;

    private ScreenCaptureHelper screenCaptureHelper;
    /**
     * One-shot RxJava timer from scheduleCaptureTimer; null when none is pending.
     */
    private io.reactivex.disposables.Disposable captureTimer;

    @Override
    public void onPause() {
        super.onPause();
        stopScreenCapture();
    }

    @Override
    protected void bindViews(View parent) {
    }

    @Override
    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
        // Failures that arrive after the slide is no longer active leave the view untouched; a
        // null display name becomes an empty string in the formatted title.
        if (isSlideActive) {
            String displayName = slideData.getDisplayName();
            showPlaceholder(getString(StringIds.image_load_failed, displayName != null ? displayName :  ""),
                    getString(StringIds.image_load_failed_message), getString(StringIds.image_load_failed_hint));

            if (e != null) {
                e.printStackTrace();
            }
        }

        // Returning false lets Glide go on to notify the target of the failure as usual.
        return false;
    }

    @Override
    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
        hidePlaceholder();

        // Returning false lets Glide set the drawable on the ImageView itself.
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();

        // A timer left over from an earlier start is dropped before capture may be started
        // directly below.
        disposeCaptureTimer();

        Assets asset = slideData.asset;
        // The isRunning check avoids a second start while the helper is already capturing.
        if (!screenCaptureHelper.isRunning() && AppType.SCREEN_CAPTURE.getName().equals(asset.mAppType)) {
            screenCaptureHelper.start(asset);
        }

        checkMemory();
    }

    @Override
    public void onCaptureReady(Assets asset, File localFile) {
        // Ignored once the container is gone; otherwise the new asset and file replace the slide's
        // own and the image is loaded again from that file.
        if (container != null) {
            slideData.update(asset, localFile);
            loadImage(container.findViewById(ViewIds.image_view));
        }
    }

    @Override
    protected int getLayoutId() {
        return LayoutIds.image_slide;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (this.container != null) {
            loadImage(this.container.findViewById(ViewIds.image_view));

            // Schedule the capture timer when this slide becomes visible
            long timeout = this.slideData.getLeadMillis();
            long elapsed = this.getElapsedMillis();

            // The delay is elapsed minus lead time, floored at zero: elapsed 10000 with lead 3000
            // gives 7000 ms, while elapsed 2000 gives 0 and fires at once. No timer is set when
            // the lead time is zero or less.
            if (timeout > 0) {
                long delay = elapsed - timeout;
                if (delay < 0) {
                    delay = 0;
                }
                scheduleCaptureTimer(delay);
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        stopScreenCapture();
    }

    public void hidePlaceholder() {
        if (placeholderView != null) {
            placeholderView.setVisibility(View.GONE);
        }
    }

    public void showPlaceholder(String title, String message, String hint) {
        if (container != null) {
            placeholderView = container.findViewById(ViewIds.placeholder_container);

            TextView textView = container.findViewById(ViewIds.placeholder_text);
            // The text is the title, a blank line, the message, then the hint on its own line,
            // with a null title or hint dropped along with its separator.
            textView.setText(((title != null) ? title + "\n\n" : "") + message + ((hint!=null) ? "\n" + hint : ""));

            placeholderView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Null or unknown scale names fall back to FIT_CENTER, the same as Fit.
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

    private void onScreenCaptureTick(Long tick) {
        Assets asset = slideData.asset;

        // Starts the helper only while the container exists and the asset is still a
        // screen-capture type.
        if (container != null && AppType.SCREEN_CAPTURE.getName().equals(asset.mAppType)) {
            this.screenCaptureHelper.start(asset);
        }
    }

    private void loadImage(ImageView imageView) {
        // A null or absent file shows the placeholder instead: the pending message with no hint
        // when the data is pending, otherwise the missing message plus its hint.
        if (slideData.file == null || !slideData.file.exists()) {
            boolean pending = this.slideData.isPending();
            this.showPlaceholder(
                    slideData.getDisplayName(),
                    this.getString(pending ? StringIds.file_pending_message : StringIds.file_missing_message),
                    pending ? null : this.getString(StringIds.file_missing_hint));
            return;
        }

        hidePlaceholder();

        Point size = Util.getCurrentDisplayModeSize(requireContext());

        boolean isLandscape = isLandscape();
        // In landscape the larger screen side becomes the width; otherwise the smaller one does.
        int width = isLandscape ? Math.max(size.x, size.y) : Math.min(size.x, size.y);
        int height = isLandscape ? Math.min(size.x, size.y) : Math.max(size.x, size.y);
        imageView.setScaleType(this.toScaleType(this.slideData.scaleType));

        // Example: a 1080x1920 display in landscape gives a 1920x1080 override, so Glide decodes
        // to screen size; DiskCacheStrategy.NONE keeps the result out of Glide's disk cache.
        RequestOptions options = new RequestOptions()
                .override(width, height)
                .diskCacheStrategy(DiskCacheStrategy.NONE);

        // The application, not the fragment, scopes the request, so it is not bound to this
        // fragment's lifecycle; this fragment receives the callbacks as listener.
        Glide.with(App.getInstance()).load(this.slideData.file)
                .apply(options)
                .listener(this)
                .into(imageView);

        FileUtils.touch(this.slideData.file);
    }

    private void scheduleCaptureTimer(long delayMs) {
        // Replaces any pending timer; the tick is delivered on the Android main thread.
        disposeCaptureTimer();
        this.captureTimer = io.reactivex.Single.timer(
                        delayMs, TimeUnit.MILLISECONDS)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(this::onScreenCaptureTick);
    }

    private void stopScreenCapture() {
        disposeCaptureTimer();

        if (screenCaptureHelper.isRunning()) {
            screenCaptureHelper.stop();
        }
    }

    private void disposeCaptureTimer() {
        if (captureTimer != null) {
            captureTimer.dispose();
            captureTimer = null;
        }
    }

    @Override
    public boolean shouldIntercept() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Built here so it exists before onResume, onPause and onStop use it.
        this.screenCaptureHelper = new ScreenCaptureHelper(this);
    }

    public static ImageSlideFragment newInstance(ImageSlideData slideData, int slideIndex, int totalSlides) {
        ImageSlideFragment f = new ImageSlideFragment();
        Bundle args = createArguments(slideData, slideIndex, totalSlides);

        f.setArguments(args);
        return f;
    }
}
