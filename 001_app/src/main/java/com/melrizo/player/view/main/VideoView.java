/*
 * Wraps an ExoPlayer in a StyledPlayerView and turns its events into three simpler callbacks for a
 * PlaybackCallbacks listener. It also sends errors, dropped frames and video formats to the app's
 * playbackTracker. A player must first come from initPlayer(), which the view then owns, or
 * attachPlayer(), which the caller keeps owning. Loading a path or source prepares it paused, and
 * playFrom() or play() starts it. release() removes listeners, disposes of or detaches the player
 * depending on who owns it, and clears all state, so the view must be set up again before reuse.
 */
package com.melrizo.player.view.main;

import injection.PlayerFactory;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.exoplayer2.ExoTimeoutException;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.decoder.DecoderReuseEvaluation;
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.video.VideoSize;
import com.melrizo.player.App;

public class VideoView extends StyledPlayerView implements Player.Listener, AnalyticsListener {

    private MediaSource mediaSource;
    private ExoPlayer player;
    /**
     * When true, releasing stops and disposes of the player; when false, it only detaches it.
     */
    private boolean ownsPlayer = true;
    private VideoScaleType scaleType = VideoScaleType.FIT;
    private PlaybackCallbacks listener;
    /**
     * Reset to false on each load, so onPlaybackReady fires once per loaded source even if the
     * player buffers and becomes ready again.
     */
    private boolean hasRenderedFirstFrame = false;

    public VideoView(@NonNull final Context context, @Nullable final AttributeSet attrs) {
        super(context, attrs);
    }

    public void release() {
        try {
            if (null != player) {
                // Listeners are removed before stop() so that stopping and releasing produce no
                // callbacks into this view.
                player.removeListener(this);
                player.removeAnalyticsListener(this);
                if (ownsPlayer) {
                    player.stop();
                    player.release();
                } else {
                    player.clearVideoSurface();
                }
                setPlayer(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Cleared in finally so a later release() call finds no player and does nothing.
            ownsPlayer = false;
            listener = null;
            player = null;
            mediaSource = null;
        }
    }

    @Override
    public void onVideoSizeChanged(@NonNull final VideoSize videoSize) {
        // Only INSIDE adjusts anything here. If the video is smaller than the surface in both
        // dimensions, the surface is scaled down to the video's size: for example, a 640x360 video
        // on a 1280x720 surface gives a scale of 0.5 by 0.5. Otherwise, or when there is no
        // surface, the resize mode falls back to fit.
        if (scaleType == VideoScaleType.INSIDE) {
            final View videoSurface = getVideoSurfaceView();
            if (null != videoSurface) {
                final int videoWidth = videoSize.width;
                final int videoHeight = videoSize.height;
                final int layoutWidth = videoSurface.getWidth();
                final int layoutHeight = videoSurface.getHeight();
                if (videoWidth < layoutWidth && videoHeight < layoutHeight) {
                    videoSurface.setScaleX((float) videoWidth / layoutWidth);
                    videoSurface.setScaleY((float) videoHeight / layoutHeight);
                    return;
                }
            }
            setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
        }
    }

    @Override
    public void onPlaybackStateChanged(final int playbackState) {
        if (null != listener) {
            // 3: ready, 4: ended
            if (playbackState == Player.STATE_READY) {
                // Only the first READY after a load is reported, and later READY states such as
                // those after buffering are ignored. ENDED is reported every time it occurs.
                if (!hasRenderedFirstFrame) {
                    hasRenderedFirstFrame = true;
                    listener.onPlaybackReady();
                }
            } else if (playbackState == Player.STATE_ENDED) {
                listener.onPlaybackEnded();
            }
        }
    }

    @Override
    public void onPlayerError(@NonNull final PlaybackException exception) {
        exception.printStackTrace();
        // Timeouts with operation code 1 are not reported
        if (null != listener && !(exception.getCause() instanceof ExoTimeoutException
                && ((ExoTimeoutException) exception.getCause()).timeoutOperation == ExoTimeoutException.TIMEOUT_OPERATION_RELEASE)) {
            // With no listener, as after release(), the error is neither recorded nor forwarded.
            App.getInstance().playbackTracker.recordError(exception, "Video playback error");
            listener.onPlaybackError(exception);
        }
    }

    @Override
    public void onDroppedVideoFrames(final EventTime eventTime, final int droppedFrames, final long elapsedMs) {
        App.getInstance().playbackTracker.recordDroppedFrames(droppedFrames);
    }

    @Override
    public void onVideoInputFormatChanged(final EventTime eventTime, final Format format,
            final DecoderReuseEvaluation decoderReuseEvaluation) {
        // Only formats that carry codecs are recorded.
        if (format.codecs != null) {
            App.getInstance().playbackTracker.recordVideoFormat(format.codecs, format.width, format.height, format.frameRate);
        }
    }

    /**
     * Return the current play position of the video.
     */
    public long getCurrentPosition() {
        // Without a player, both this getter and getDuration() return 0 instead of failing.
        return player != null ? player.getCurrentPosition() : 0;
    }

    /**
     * Return the duration of the video.
     */
    public long getDuration() {
        return player != null ? player.getDuration() : 0;
    }

    public void setMediaSource(@NonNull final MediaSource source) {
        loadMediaSource(source, 0);
    }

    /**
     * Provide video scale type.
     */
    public void setScaleType(final VideoScaleType scaleType) {
        // Setting the type it already has does nothing. FILL and INSIDE share resize mode 3;
        // INSIDE then shrinks small videos in onVideoSizeChanged().
        if (scaleType != this.scaleType) {
            this.scaleType = scaleType;
            switch (this.scaleType) {
                case FILL:
                case INSIDE:
                    setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);
                    break;
                case ZOOM:
                    setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_ZOOM);
                    break;
                case FIT:
                default:
                    setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
                    break;
            }
        }
    }

    /**
     * Provide callback listener.
     */
    public void setListener(@Nullable final PlaybackCallbacks listener) {
        this.listener = listener;
    }

    /**
     * Takes a player from the caller, who keeps owning it: release() only detaches it.
     */
    public void attachPlayer(@NonNull final ExoPlayer player) {
        ownsPlayer = false;
        this.player = player;
        this.player.addListener(this);
        this.player.addAnalyticsListener(this);
        setPlayer(this.player);
    }

    /**
     * Creates a player, which this view owns (release() stops and disposes of it), only if none is
     * attached, so repeat calls keep the current one.
     */
    public void initPlayer() {
        if (null == player) {
            ownsPlayer = true;
            player = PlayerFactory.createPlayer(getContext());
            player.addListener(this);
            player.addAnalyticsListener(this);
            setPlayer(player);
        }
    }

    /**
     * Check if the video is playing.
     *
     * @return  the playing state
     */
    public boolean isPlaying() {
        return null != player && player.isPlaying();
    }

    /**
     * Set video file path.
     */
    public void setVideoPath(@NonNull final String path) {
        loadVideoPath(path, 0);
    }

    /**
     * Reload the current media source from the beginning.
     */
    public void restart() {
        // Stops playback and reloads the last source from position 0. The reload resets the
        // first-frame flag, so the listener receives onPlaybackReady again, which is how
        // VideoFragment loops its video. Nothing happens until a source has been loaded.
        if (null != player && null != mediaSource) {
            try {
                player.seekTo(0);
                player.stop();
                setMediaSource(mediaSource);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Set playback volume.
     */
    public void setVolume(final int value) {
        if (null != player) {
            player.setVolume(value);
        }
    }

    public void pause() {
        if (null != player) {
            // Also calls the onPause() hook that StyledPlayerView provides for its surface view;
            // playFrom() calls the matching onResume().
            player.setPlayWhenReady(false);
            onPause();
        }
    }

    /**
     * Start playback.
     */
    public void play() {
        playFrom(-1);
    }

    public void playFrom(final long position) {
        if (null != player) {
            // A negative position, as passed by play(), keeps the current position; a position of
            // 0 or more seeks there first.
            if (position >= 0) {
                player.seekTo(position);
            }
            player.setPlayWhenReady(true);
            onResume();
        }
    }

    public void loadMediaSource(@NonNull final MediaSource source, final long position) {
        // Without a player no source is stored, so restart() later finds nothing to reload either;
        // initPlayer() or attachPlayer() must come first.
        if (null == player) {
            return;
        }
        hasRenderedFirstFrame = false;
        mediaSource = source;
        // A position of 0 uses the plain call and leaves the start to the player's default; any
        // positive value starts playback there.
        if (position > 0) {
            player.setMediaSource(mediaSource, position);
        } else {
            player.setMediaSource(mediaSource);
        }
        // The source is prepared paused; playback begins only when playFrom() or play() is called,
        // for example from the listener's onPlaybackReady.
        player.setPlayWhenReady(false);
        player.prepare();
    }

    public void loadVideoPath(@NonNull final String path, final long position) {
        final Uri uri = Uri.parse(path);
        // inferContentType classifies the URI as DASH, HLS, SmoothStreaming or other, and only the
        // first three map to a MIME type. A plain file such as an .mp4 asset therefore gets null,
        // and the factory infers the type from the URI itself.
        final String type = Util.getAdaptiveMimeTypeForContentType(Util.inferContentType(uri));
        final MediaItem item = new MediaItem.Builder().setUri(uri).setMimeType(type).build();
        final DefaultMediaSourceFactory factory = new DefaultMediaSourceFactory(getContext());
        loadMediaSource(factory.createMediaSource(item), position);
    }

    /**
     * Events reach an implementation only while it is set as the listener, and release() clears
     * it.
     */
    public interface PlaybackCallbacks {

        void onPlaybackReady();

        void onPlaybackEnded();

        void onPlaybackError(PlaybackException exception);
    }
}
