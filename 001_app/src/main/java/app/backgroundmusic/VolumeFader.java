/*
 * Runs one ExoPlayer through load, a gated start, a volume ramp up, and a ramp down before the
 * item's end, reporting each stage to a FaderListener. A load resets all state and prepares the
 * item silently. startPlayback runs only once the player has reached READY and the item counts as
 * prepared (at once without autoPlay, after a one-second timer with it), and never while paused.
 * Fades move the volume in 100 ms ticks over durationMs, and the fade-out is scheduled from the
 * item's duration. All timers observe on the main scheduler; reset keeps the player for reuse,
 * while release frees it.
 */
package app.backgroundmusic;

import com.melrizo.player.util.AppLog;
import android.content.Context;

import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.DeviceInfo;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.MediaMetadata;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.Tracks;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.text.CueGroup;
import com.google.android.exoplayer2.trackselection.TrackSelectionParameters;
import com.google.android.exoplayer2.video.VideoSize;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.disposables.Disposable;
import core.CoreDependencies;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Plays one media item at a time, fading the volume in when playback starts
 * and out before the item ends.
 */
public class VolumeFader implements Player.Listener {
    /**
     * Supplies the main scheduler that every timer observes on.
     */
    private final CoreDependencies schedulers;
    private final FaderListener listener;
    private final long durationMs; // fade duration in milliseconds
    private final Context context;
    private ExoPlayer player;
    /**
     * The one-second wait after an autoPlay load; when it fires, it sets prepared.
     */
    private Disposable readyTimer;
    /**
     * Delay until the fade-out begins, which is the fade duration before the end.
     */
    private Disposable fadeOutDelayTimer;
    private Disposable fadeInTimer;
    private Disposable fadeOutTimer;
    /**
     * One of the two start gates: true at once on a load without autoPlay, otherwise set after the
     * ready wait.
     */
    private boolean prepared = false;
    /**
     * The other start gate, set by the first READY state after a load.
     */
    private boolean started = false;
    /**
     * True from startPlayback until halt, reset or release; the fade steps and the fade-out delay
     * check it through isPlaying.
     */
    private boolean playing = false;
    /**
     * Holds back startPlayback while it is set.
     */
    private boolean paused = false;

    public VolumeFader(Context context, CoreDependencies schedulers, long durationMs, FaderListener listener
    ) {
        this.context = context;
        this.schedulers = schedulers;
        this.listener = listener;
        this.durationMs = durationMs;
    }

    //<editor-fold desc="Configure">
    public void load(MediaItem mediaItem, boolean autoPlay) {
        // Timers, flags and the old item are cleared first, so callbacks for the previous item
        // find nothing to do.
        this.reset();
        this.prepared = !autoPlay;

        if (null == this.player) {
            // One player is reused across loads; only release drops it.
            this.player = BackgroundMusicPlayer.createPlayer(this.context, this);
        }
        AppLog.info("BackgroundMusic: to the fading player " + mediaItem.localConfiguration.uri);
        player.setMediaItem(mediaItem);
        // The item stays silent until startPlayback sets playWhenReady, even after READY arrives.
        player.setPlayWhenReady(false);
        player.prepare();
        if (autoPlay) {
            // Without autoPlay, prepared is already true, so the first READY starts playback
            // unless paused.
            waitForReady();
        }
    }

    /**
     * Only sets the flag if playback has not begun yet, which holds the start until resume. Timers
     * keep running, except the fade-out delay: it is cancelled, so no next song is brought in while
     * paused; resume schedules it again.
     */
    public void pause() {
        this.paused = true;
        cancelFadeOutDelay();
        if (isPlaying()) {
            player.setPlayWhenReady(false);
        }
    }

    public void reset() {
        this.cancelTimers();
        this.prepared = false;
        this.started = false;
        this.playing = false;
        this.paused = false;
        if (null != player) {
            // The player is kept for the next load, unlike in release.
            player.clearMediaItems();
            player.stop();
        }
    }

    /**
     * If the item is still loading, only the flag is cleared, and onPrepared or onPlaybackStarted
     * starts playback later.
     */
    public void resume() {
        this.paused = false;
        if (isPlaying()) {
            // The fade-out is due the fade duration before the end of what is left of the song.
            if (player.getDuration() > 0) scheduleFadeOut(player.getDuration() - player.getCurrentPosition());
            player.setPlayWhenReady(true);
        } else if (prepared && started) {
            // Ready while paused: the start that the pause held back.
            startPlayback();
        }
    }

    public void release() {
        this.cancelTimers();
        this.prepared = false;
        this.started = false;
        this.playing = false;
        this.paused = false;
        if (null != player) {
            // The listener is removed first, so the release does not call back into this object.
            player.removeListener(this);
            player.release();
            player = null;
        }
    }
    //</editor-fold>

    //<editor-fold desc="Fade In Effect">
    private void fadeInStep(long totalTicks, Long currentTick) {
        // Steps that arrive after playback has ended are skipped.
        if (!isPlaying()) {
            return;
        }
        // Example: a 3000 ms fade gives 30 ticks; tick 0 sets volume 0, tick 15 sets 0.5 and tick
        // 30 sets 1.0.
        float progress = currentTick / (float) totalTicks;
        progress = Math.min(progress, 1.0f);
        player.setVolume(progress);
    }

    private void startFadeIn() {
        final long stepMs = 100;
        // Integer division drops any remainder: 2550 ms gives 25 ticks, which is a 2.5 s ramp.
        final long totalTicks = durationMs / stepMs;
        if (fadeInTimer != null) {
            fadeInTimer.dispose();
            fadeInTimer = null;
        }
        // The first tick comes without delay and sets volume 0, and take(1 + totalTicks) ends on
        // tick totalTicks, which is full volume.
        fadeInTimer = Observable.interval(0, stepMs, TimeUnit.MILLISECONDS)
                .take(1 + totalTicks)
                .observeOn(schedulers.mainScheduler())
                .subscribe(tick -> fadeInStep(totalTicks, tick));
    }

    private void cancelFadeIn() {
        if (fadeInTimer != null) {
            fadeInTimer.dispose();
            fadeInTimer = null;
        }
    }
    //</editor-fold>

    //<editor-fold desc="Next Command Scheduling">
    private void scheduleFadeOut(long fileDurationMs) {
        // Example: a 180000 ms item with a 3000 ms fade starts fading after 177000 ms. An item no
        // longer than the fade, or one whose duration is unknown (ExoPlayer reports that as a
        // negative value), gets no fade-out and no onFadeOutStarted.
        long delayMs = fileDurationMs - durationMs;
        // Only one fade-out delay is pending at a time.
        cancelFadeOutDelay();
        if (delayMs > 0) {
            fadeOutDelayTimer = Single.timer(delayMs, TimeUnit.MILLISECONDS)
                    .observeOn(schedulers.mainScheduler())
                    .subscribe(tick -> onFadeOutDelayElapsed(tick));
        }
    }

    private void cancelFadeOutDelay() {
        if (fadeOutDelayTimer != null) {
            fadeOutDelayTimer.dispose();
            fadeOutDelayTimer = null;
        }
    }

    private boolean isPlaying() {
        return player != null && playing;
    }
    //</editor-fold>

    //<editor-fold desc="Fade Out Effect">
    private void fadeOutStep(long totalTicks, Long currentTick) {
        if (!isPlaying()) {
            return;
        }
        // Mirrors the fade-in: with 30 ticks, tick 0 gives 1.0, tick 15 gives 0.5 and tick 30
        // gives 0.
        float progress = 1 - currentTick / (float) totalTicks;
        progress = Math.max(progress, 0.0f);
        player.setVolume(progress);
    }

    private void startFadeOut() {
        final long stepMs = 100;
        final long totalTicks = durationMs / stepMs;
        if (fadeOutTimer != null) {
            fadeOutTimer.dispose();
        }
        fadeOutTimer = Observable.interval(0, stepMs, TimeUnit.MILLISECONDS)
                .take(1 + totalTicks)
                .observeOn(schedulers.mainScheduler())
                .subscribe(tick -> fadeOutStep(totalTicks, tick));
        // Listeners hear of the fade-out as the ramp starts, the fade duration before the item
        // ends.
        listener.onFadeOutStarted(this);
    }

    private void cancelFadeOut() {
        if (fadeOutTimer != null) {
            fadeOutTimer.dispose();
            fadeOutTimer = null;
        }
    }
    //</editor-fold>

    private void cancelTimers() {
        // Used by reset, release and halt, so no timer outlives the item.
        this.cancelReadyWait();
        this.cancelFadeIn();
        this.cancelFadeOutDelay();
        this.cancelFadeOut();
    }

    //<editor-fold desc="Ready Monitoring">
    private void waitForReady() {
        cancelReadyWait();
        // With autoPlay, at least one second passes between load and start, even if READY comes
        // sooner.
        readyTimer = Single.timer(1000, TimeUnit.MILLISECONDS)
                .observeOn(schedulers.mainScheduler())
                .subscribe(tick -> onPrepared(tick));
    }

    private void cancelReadyWait() {
        if (readyTimer != null) {
            readyTimer.dispose();
            readyTimer = null;
        }
    }
    //</editor-fold>

    //<editor-fold desc="Player Callback">
    public void onPlaybackStateChanged(int state) {
        if (null == player) {
            return;
        }
        switch (state) {
            // Only the first ready state counts, since started stays true until
            // reset.
            case Player.STATE_READY:
                if (!started) {
                    onPlaybackStarted();
                }
                break;
            case Player.STATE_ENDED:
                // The end is reported only for an item that startPlayback has started.
                if (playing) {
                    //stopped due to play time ended.
                    this.halt();
                }
                break;
        }
    }

    public void onPlayerError(PlaybackException error) {
        if (null == player) {
            return;
        }
        // An error is reported as finished, while flags and timers stay as they are.
        listener.onFinished(this);
    }

    public void onSkipSilenceEnabledChanged(boolean skipSilenceEnabled) {
        Player.Listener.super.onSkipSilenceEnabledChanged(skipSilenceEnabled);
    }

    //<editor-fold desc="Unused Callback">
    @Override
    public void onVideoSizeChanged(VideoSize videoSize) {
        Player.Listener.super.onVideoSizeChanged(videoSize);
    }

    @Override
    public void onAudioAttributesChanged(AudioAttributes audioAttributes) {
        Player.Listener.super.onAudioAttributesChanged(audioAttributes);
    }

    @Override
    public void onSurfaceSizeChanged(int width, int height) {
        Player.Listener.super.onSurfaceSizeChanged(width, height);
    }

    @Override
    public void onCues(List cues) {
        Player.Listener.super.onCues(cues);
    }

    @Override
    public void onCues(CueGroup cues) {
        Player.Listener.super.onCues(cues);
    }

    @Override
    public void onMetadata(Metadata metadata) {
        Player.Listener.super.onMetadata(metadata);
    }

    @Override
    public void onIsPlayingChanged(boolean isPlaying) {
        Player.Listener.super.onIsPlayingChanged(isPlaying);
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        Player.Listener.super.onPlayerStateChanged(playWhenReady, playbackState);
    }

    @Override
    public void onDeviceVolumeChanged(int volume, boolean muted) {
        Player.Listener.super.onDeviceVolumeChanged(volume, muted);
    }

    @Override
    public void onPositionDiscontinuity(int reason) {
        Player.Listener.super.onPositionDiscontinuity(reason);
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
        Player.Listener.super.onLoadingChanged(isLoading);
    }


    @Override
    public void onPlaybackSuppressionReasonChanged(int playbackSuppressionReason) {
        Player.Listener.super.onPlaybackSuppressionReasonChanged(playbackSuppressionReason);
    }

    @Override
    public void onMediaMetadataChanged(MediaMetadata mediaMetadata) {
        Player.Listener.super.onMediaMetadataChanged(mediaMetadata);
    }

    @Override
    public void onTimelineChanged(Timeline timeline, int reason) {
        Player.Listener.super.onTimelineChanged(timeline, reason);
    }

    @Override
    public void onAvailableCommandsChanged(Player.Commands availableCommands) {
        Player.Listener.super.onAvailableCommandsChanged(availableCommands);
    }

    @Override
    public void onIsLoadingChanged(boolean isLoading) {
        Player.Listener.super.onIsLoadingChanged(isLoading);
    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {
        Player.Listener.super.onRepeatModeChanged(repeatMode);
    }

    @Override
    public void onPlayerErrorChanged(PlaybackException error) {
        Player.Listener.super.onPlayerErrorChanged(error);
    }

    @Override
    public void onRenderedFirstFrame() {
        Player.Listener.super.onRenderedFirstFrame();
    }

    @Override
    public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
        Player.Listener.super.onPlayWhenReadyChanged(playWhenReady, reason);
    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
        Player.Listener.super.onShuffleModeEnabledChanged(shuffleModeEnabled);
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
        Player.Listener.super.onPlaybackParametersChanged(playbackParameters);
    }

    @Override
    public void onDeviceInfoChanged(DeviceInfo deviceInfo) {
        Player.Listener.super.onDeviceInfoChanged(deviceInfo);
    }

    @Override
    public void onVolumeChanged(float volume) {
        Player.Listener.super.onVolumeChanged(volume);
    }

    @Override
    public void onMediaItemTransition(MediaItem mediaItem, int reason) {
        Player.Listener.super.onMediaItemTransition(mediaItem, reason);
    }

    @Override
    public void onEvents(Player player, Player.Events events) {
        Player.Listener.super.onEvents(player, events);
    }

    @Override
    public void onTracksChanged(Tracks tracks) {
        Player.Listener.super.onTracksChanged(tracks);
    }

    @Override
    public void onPositionDiscontinuity(Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int reason) {
        Player.Listener.super.onPositionDiscontinuity(oldPosition, newPosition, reason);
    }

    @Override
    public void onTrackSelectionParametersChanged(TrackSelectionParameters parameters) {
        Player.Listener.super.onTrackSelectionParametersChanged(parameters);
    }
    //</editor-fold>
    //</editor-fold>

    //<editor-fold desc="Scheduling/Playback timer">

    private void onPrepared(Long tick) {
        // A tick that arrives after release finds no player.
        if (null == player) {
            return;
        }
        this.prepared = true;
        // Playback starts when the second of the two gates opens; READY may come either before or
        // after this point.
        if (started && !paused) {
            this.startPlayback();
        }
    }

    private void onPlaybackStarted() {
        this.started = true;
        if (prepared && !paused) {
            this.startPlayback();
        }
    }

    private void onFadeOutDelayElapsed(Long tick) {
        // A fade-out that falls due after halt or reset does nothing.
        if (!isPlaying()) {
            return;
        }

        startFadeOut();
    }
    //</editor-fold>

    //<editor-fold desc="Fader Callback">
    private void halt() {
        // playing is cleared before the listener runs, so any pending steps stop.
        this.playing = false;
        this.cancelTimers();
        this.listener.onStopped(this);
    }

    private void startPlayback() {
        // Set first, so the first fade-in step passes isPlaying.
        this.playing = true;

        // The duration is read only once READY has been reached.
        scheduleFadeOut(player.getDuration());
        player.setPlayWhenReady(true);
        startFadeIn();
        listener.onStarted(this);
    }

    /**
     * Callbacks fire on the scheduler taken from schedulers.mainScheduler().
     */
    public interface FaderListener {
        /**
         * Sent after playback and the fade-in have been set going.
         */
        void onStarted(VolumeFader fader);
        /**
         * Sent when the item ends while playing.
         */
        void onStopped(VolumeFader fader);

        /**
         * Sent on a player error.
         */
        void onFinished(VolumeFader fader);

        /**
         * Sent as the fade-out ramp begins.
         */
        void onFadeOutStarted(VolumeFader fader);
    }
    //</editor-fold>
}
