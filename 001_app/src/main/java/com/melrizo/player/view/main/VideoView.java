package com.melrizo.player.view.main;

import injection.MainUiState;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.exoplayer2.ExoTimeoutException;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.X;
import com.google.android.exoplayer2.a0;
import com.google.android.exoplayer2.k;
import com.google.android.exoplayer2.source.i;
import com.google.android.exoplayer2.source.o;
import com.google.android.exoplayer2.ui.A;
import com.google.android.exoplayer2.z0;
import com.melrizo.player.App;

import v2.W;

import w2.E;

import z1.j;

/**
 * A view that plays one media source and reports ready, ended and error events to a single
 * PlaybackCallbacks listener, recording formats, dropped frames and errors with the app's playback
 * tracker.
 */
public class VideoView extends A implements z0.d, x1.c {

    private o mediaSource;
    private k player;
    /**
     * When true, releasing stops and disposes of the player; when false, it only calls a() on it.
     */
    private boolean ownsPlayer = true;
    private VideoScaleType scaleType = VideoScaleType.FIT;
    private PlaybackCallbacks listener;
    /**
     * Makes onPlaybackReady fire once per loaded source, since the ready state can be reached
     * again after buffering or seeking.
     */
    private boolean hasRenderedFirstFrame = false;

    public VideoView(@NonNull final Context context, @Nullable final AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void a() {
        // Tears the view down: unregisters this view from the player, stops it, detaches it and
        // clears all state, even if a call throws.
        try {
            if (null != player) {
                player.z(this);
                player.s(this);
                if (ownsPlayer) {
                    player.stop();
                    player.p();
                } else {
                    player.a();
                }
                setPlayer(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Cleared in finally so a later a() call finds no player and does nothing.
            ownsPlayer = false;
            listener = null;
            player = null;
            mediaSource = null;
        }
    }

    @Override
    public void m(@NonNull final E videoSize) {
        // INSIDE never enlarges: a video smaller than the surface on both axes is scaled down to
        // its own pixel size, e.g. 640x360 on a 1280x720 surface gives a scale of 0.5 on each
        // axis.
        if (scaleType == VideoScaleType.INSIDE) {
            final View videoSurface = getVideoSurfaceView();
            if (null != videoSurface) {
                final int videoWidth = videoSize.n;
                final int videoHeight = videoSize.o;
                final int layoutWidth = videoSurface.getWidth();
                final int layoutHeight = videoSurface.getHeight();
                if (videoWidth < layoutWidth && videoHeight < layoutHeight) {
                    videoSurface.setScaleX((float) videoWidth / layoutWidth);
                    videoSurface.setScaleY((float) videoHeight / layoutHeight);
                    return;
                }
            }
            // Reached when the video is at least as large as the surface on either axis, or no
            // surface exists; falls back to the FIT resize mode.
            setResizeMode(0);
        }
    }

    @Override
    public void f0(final int playbackState) {
        if (null != listener) {
            // 3: ready, 4: ended
            if (playbackState == 3) {
                // Reset to false in loadMediaSource, so each new source reports ready again.
                if (!hasRenderedFirstFrame) {
                    hasRenderedFirstFrame = true;
                    listener.onPlaybackReady();
                }
            } else if (playbackState == 4) {
                listener.onPlaybackEnded();
            }
        }
    }

    @Override
    public void T(@NonNull final PlaybackException exception) {
        exception.printStackTrace();
        // Timeouts with operation code 1 are not reported
        if (null != listener && !(exception.getCause() instanceof ExoTimeoutException
                && ((ExoTimeoutException) exception.getCause()).n == 1)) {
            App.getInstance().playbackTracker.recordError(exception, "Video playback error");
            listener.onPlaybackError(exception);
        }
    }

    @Override
    public void D0(final x1.c.a_2 eventTime, final int droppedFrames, final long elapsedMs) {
        App.getInstance().playbackTracker.recordDroppedFrames(droppedFrames);
    }

    @Override
    public void S(final x1.c.a_2 eventTime, final X format, final j decoderReuseEvaluation) {
        // Only formats that carry a value in v are recorded.
        if (format.v != null) {
            App.getInstance().playbackTracker.recordVideoFormat(format.v, format.D, format.E, format.F);
        }
    }

    /**
     * Return the current play position of the video.
     */
    public long getCurrentPosition() {
        // Returns 0 when no player is attached.
        return player != null ? player.q0() : 0;
    }

    /**
     * Return the duration of the video.
     */
    public long getDuration() {
        return player != null ? player.f0() : 0;
    }

    public void setMediaSource(@NonNull final o source) {
        loadMediaSource(source, 0);
    }

    /**
     * Provide video scale type.
     */
    public void setScaleType(final VideoScaleType scaleType) {
        // Setting the type it already has does nothing. FILL and INSIDE share resize mode 3;
        // INSIDE then shrinks small videos in m().
        if (scaleType != this.scaleType) {
            this.scaleType = scaleType;
            switch (this.scaleType) {
                case FILL:
                case INSIDE:
                    setResizeMode(3);
                    break;
                case ZOOM:
                    setResizeMode(4);
                    break;
                case FIT:
                default:
                    setResizeMode(0);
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
     * Takes a player from the caller; ownsPlayer becomes true, so a() stops it and disposes of it.
     */
    public void attachPlayer(@NonNull final k player) {
        ownsPlayer = true;
        this.player = player;
        this.player.O(this);
        this.player.C(this);
        setPlayer(this.player);
    }

    /**
     * Marks the player as not owned; a player is created only if none is attached, so repeat calls
     * keep the current one.
     */
    public void initPlayer() {
        ownsPlayer = false;
        if (null == player) {
            player = MainUiState.createPlayer(getContext());
            player.O(this);
            player.C(this);
            setPlayer(player);
        }
    }

    /**
     * Check if the video is playing.
     *
     * @return  the playing state
     */
    public boolean isPlaying() {
        return null != player && player.V();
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
        // Does nothing until a player and a source are both present. Seeks to 0, stops, then
        // reloads the same source, which re-arms the ready callback.
        if (null != player && null != mediaSource) {
            try {
                player.H(0);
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
            player.g(value);
        }
    }

    public void pause() {
        if (null != player) {
            player.L(false);
            d2();
        }
    }

    /**
     * Start playback.
     */
    public void play() {
        playFrom(-1);
    }

    /**
     * A negative position keeps the current position; 0 or more seeks there first.
     */
    public void playFrom(final long position) {
        if (null != player) {
            if (position >= 0) {
                player.H(position);
            }
            player.L(true);
            e2();
        }
    }

    /**
     * Ignored while no player is attached. The source is prepared paused, so playback starts only
     * after play() or playFrom().
     */
    public void loadMediaSource(@NonNull final o source, final long position) {
        if (null == player) {
            return;
        }
        hasRenderedFirstFrame = false;
        mediaSource = source;
        // A position of 0 or below starts the source from its default position.
        if (position > 0) {
            player.j(mediaSource, position);
        } else {
            player.y(mediaSource);
        }
        player.L(false);
        player.f();
    }

    public void loadVideoPath(@NonNull final String path, final long position) {
        // The MIME type is derived from the URI, so the path must carry a recognisable type.
        final Uri uri = Uri.parse(path);
        final String type = W.G(W.q0(uri));
        final a0 item = new a0.c().h(uri).e(type).a();
        final i factory = new i(getContext());
        loadMediaSource(factory.b(item), position);
    }

    public interface PlaybackCallbacks {

        void onPlaybackReady();

        void onPlaybackEnded();

        void onPlaybackError(PlaybackException exception);
    }
}
