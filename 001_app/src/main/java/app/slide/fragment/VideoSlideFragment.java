package app.slide.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.wiring.ErrorHandler;
import app.wiring.LayoutIds;
import app.wiring.ViewIds;
import app.wiring.StringIds;

import com.google.android.exoplayer2.PlaybackException;
import com.melrizo.player.view.main.VideoScaleType;
import com.melrizo.player.view.main.VideoView;
import com.melrizo.player.view.slide.data.FileSlideData;
import com.melrizo.player.view.slide.data.SlideData;
import com.melrizo.player.view.slide.data.VideoSlideData;

import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * A video slide: a {@link VideoView} whose ExoPlayer plays the slide's source from the start when
 * the slide shows, and again from the start when it ends, until the display moves on. The source
 * is the slide's video file; subclasses (Vimeo) resolve theirs in {@link #loadSource}. Without a
 * source it shows the missing-file placeholder, as the other file slides do.
 */
public class VideoSlideFragment<DATA> extends AbstractSlide<DATA> implements VideoView.PlaybackCallbacks {

    /** The schedulers a source is resolved on (io) and played from (ui). */
    protected static final class SlideSchedulers {
        public Scheduler io() {
            return Schedulers.io();
        }

        public Scheduler ui() {
            return AndroidSchedulers.mainThread();
        }
    }

    /**
     * io() gives Schedulers.io(), ui() the Android main thread.
     */
    protected final SlideSchedulers schedulers = new SlideSchedulers();
    protected VideoView videoView;

    public static VideoSlideFragment<VideoSlideData> newInstance(VideoSlideData data, int position, int total) {
        VideoSlideFragment<VideoSlideData> fragment = new VideoSlideFragment<>();
        fragment.setArguments(createArguments(data, position, total));
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return LayoutIds.video_slide;
    }

    @Override
    protected void bindViews(View parent) {
    }

    @Override
    public boolean shouldIntercept() {
        // Touches pass through to the views below.
        return false;
    }

    /** The slide's source: its video file's path; null when it has none in storage. */
    protected String getSource() {
        // Only a FileSlideData whose file is cached gives a source; anything else gives null.
        FileSlideData data = slideData instanceof FileSlideData ? (FileSlideData) slideData : null;
        return data != null && data.isCached() ? data.file.getAbsolutePath() : null;
    }

    /** The placeholder of a missing file (pending while the file is still to come), named as the slide's file or asset. */
    protected void showMissingFile() {
        if (container == null) return;
        FileSlideData data = slideData instanceof FileSlideData ? (FileSlideData) slideData : null;
        // Pending shows the pending message alone; missing adds the hint on a line of its own.
        boolean pending = data != null && data.isPending();
        // Without FileSlideData the name comes from the slide data, which must then be a
        // SlideData.
        String name = data != null ? data.getDisplayName() : ((SlideData) slideData).getName();
        ((TextView) container.findViewById(ViewIds.placeholder_text)).setText((name != null ? name + "\n\n" : "")
                + getString(pending ? StringIds.file_pending_message : StringIds.file_missing_message)
                + (pending ? "" : "\n" + getString(StringIds.file_missing_hint)));
        container.findViewById(ViewIds.placeholder_container).setVisibility(View.VISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Without a container no player is built, and the pause step finds none to release.
        if (container == null) {
            return;
        }
        // A new player is built on each resume and torn down on pause, so one exists only while
        // resumed.
        videoView = (VideoView) LayoutInflater.from(getContext()).inflate(LayoutIds.videoViewLayout, container, false);
        videoView.setScaleType(VideoScaleType.FIT);
        videoView.setListener(this);
        // Index 0 puts the video beneath the placeholder and other children.
        container.addView(videoView, 0);
        videoView.initPlayer();
        String source = getSource();
        if (source != null) {
            loadSource(source, true);
        } else {
            // The player stays in place but gets no source.
            showMissingFile();
        }
    }

    @Override
    public void onPause() {
        // Resolving stops before the player goes, and a late source finds videoView null and is
        // dropped.
        releaseSubscription();
        if (videoView != null) {
            videoView.release();
            if (container != null) {
                container.removeView(videoView);
            }
            // Cleared so that callbacks and currentPosition see no player.
            videoView = null;
        }
        super.onPause();
    }

    /** Loads the source; isBackground: it may still need resolving off the main thread. */
    protected void loadSource(String url, boolean isBackground) {
        // isBackground is not used here; the file path plays at once.
        playUrl(url);
    }

    /** Hands the URL or file path to ExoPlayer; playback starts once it is ready. */
    protected void playUrl(String url) {
        if (videoView != null && url != null) {
            videoView.setVideoPath(url);
        }
    }

    /** Stops resolving a source; the file slide resolves nothing. */
    protected void releaseSubscription() {
    }

    /** Milliseconds played, or null without a player. */
    protected Long currentPosition() {
        return videoView != null ? videoView.getCurrentPosition() : null;
    }

    @Override
    protected Long getPlaybackMillis() {
        return currentPosition();
    }

    @Override
    public void onPlaybackReady() {
        // Callbacks arriving after a pause are ignored.
        if (isResumed() && videoView != null) {
            // Always from the start, even when the slide was shown before.
            videoView.playFrom(0);
        }
    }

    @Override
    public void onPlaybackEnded() {
        if (isResumed() && videoView != null) {
            // Loops the source until the display moves on.
            videoView.restart();
        }
    }

    @Override
    public void onPlaybackError(@NonNull PlaybackException exception) {
        // Playback errors go to the shared error handler; the slide keeps its player.
        new ErrorHandler().accept(exception);
    }
}
