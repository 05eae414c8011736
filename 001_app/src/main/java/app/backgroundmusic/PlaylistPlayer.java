/*
 * Plays a playlist as a loop tied to a synced clock: the clock modulo the cycle length picks the
 * item and the offset into it. start, resume and each retry after an error seek to that slot. When
 * an item ends, the next one plays from its beginning, wrapping to the first, without looking at
 * the clock. A player error waits four seconds and then seeks again. pause stops output and any
 * pending retry, and stop releases the ExoPlayer, which the next play creates again.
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

import io.reactivex.Single;
import io.reactivex.disposables.Disposable;

import com.melrizo.player.App;

import core.CoreDependencies;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class PlaylistPlayer extends BackgroundMusicPlayer implements Player.Listener {

    /**
     * Cycle length in ms, taken from the playlist's total duration; the clock is taken modulo it.
     */
    private final long cycleMs;
    /**
     * Played in order; at least one item is needed, since both slot lookup and wrap-around read
     * index 0.
     */
    private final List<Playlist.PlaylistItem> items;
    private ExoPlayer player;
    /**
     * The pending one-shot retry after an error, or null when there is none.
     */
    private Disposable timerDisposable;
    private final CoreDependencies schedulers = App.getInstance().coreDependencies;
    /**
     * Index of the item now in the player; playNextItem advances from it.
     */
    private int currentIndex = 0;

    public PlaylistPlayer(Context context, Playlist playlist) {
        super(context);
        this.cycleMs = playlist.totalDuration;
        this.items = playlist.items;
    }

    @Override
    public void pause() {
        // Cancelling the retry keeps an error from restarting playback while paused.
        cancelTimer();
        if (player != null) {
            player.setPlayWhenReady(false);
        }
    }

    @Override
    public void start() {
        // Any pending retry is dropped, since the seek below already picks the slot.
        cancelTimer();
        seekToCurrentSlot();
    }

    /** Resumes by re-seeking to where the clock now points. */
    @Override
    public void resume() {
        // Without a player, either before start or after stop, resume does nothing and start is
        // needed.
        if (player != null) {
            seekToCurrentSlot();
        }
    }

    @Override
    public void stop() {
        this.currentIndex = 0;
        cancelTimer();
        if (player != null) {
            // The listener is removed before release, so later callbacks from this player don't
            // reach the handlers.
            player.removeListener(this);
            this.player.release();
            this.player = null;
        }
    }

    /**
     * An empty hook; addItem passes each item here.
     */
    public void onItemChanged(Playlist.PlaylistItem item) {
    }

    /** The manager hands songs on one by one only without sync play, so this player gets none. */
    @Override
    public void addItem(Playlist.PlaylistItem item) {
        onItemChanged(item);
    }

    //<editor-fold desc="Playback Timer">
    private void startRotationTimer() {
        if (timerDisposable != null) {
            timerDisposable.dispose();
        }
        // Fires once after four seconds, then seeks to the slot the clock points at by then.
        timerDisposable = Single.timer(4, TimeUnit.SECONDS)
                .observeOn(schedulers.mainScheduler())
                .subscribe(tick -> onTimerTick(tick));
    }

    private void cancelTimer() {
        if (timerDisposable != null) {
            timerDisposable.dispose();
            timerDisposable = null;
        }
    }

    private void onTimerTick(Long tick) {
        // A tick that arrives after stop finds no player and does nothing.
        if (player == null) {
            return;
        }
        seekToCurrentSlot();
    }
    //</editor-fold>

    //<editor-fold desc="Timing Control">
    private void seekToCurrentSlot() {
        // Example: items of 60000, 90000 and 30000 ms with a cycle of 180000. If the clock modulo
        // the cycle is 100000, the first item is passed (offset 100000 ≥ 60000, so cursor becomes
        // 60000), and the second is chosen with slotOffset 40000. A negative clock gives a
        // negative remainder, which the clamp below turns into 0.
        final long time = App.getInstance().syncedTimeMillis() % cycleMs;
        int index = 0;
        long cursor = 0;
        long slotOffset = 0;
        final int count = items.size();
        // If the clock falls past the sum of the durations, no slot matches, and the first item
        // plays from its start.
        for (int i = 0; i < count; i++) {
            final long duration = items.get(i).duration;
            // cursor is the start of item i within the cycle.
            long offset = time - cursor;
            if (offset < 0) {
                offset = 0;
            }
            if (offset < duration) {
                index = i;
                slotOffset = offset;
                break;
            } else {
                cursor += duration;
            }
        }
        currentIndex = index;
        final Playlist.PlaylistItem item = items.get(index);
        playItem(item.toMediaItem(), slotOffset);
    }

    private void playNextItem() {
        // Example: with three items, index 2 becomes 3, which is out of range, so the first item
        // plays from 0.
        this.currentIndex++;
        final int count = items.size();
        MediaItem mediaItem;
        if (currentIndex >= 0 && currentIndex < count) {
            mediaItem = items.get(currentIndex).toMediaItem();
        } else {
            currentIndex = 0;
            mediaItem = items.get(currentIndex).toMediaItem();
        }
        // The clock is not consulted here; only start, resume and the error retry seek to it
        // again.
        playItem(mediaItem, 0);
    }

    //</editor-fold>

    //<editor-fold desc="Player Control">
    private void playItem(MediaItem mediaItem, long positionMs) {
        if (player == null) {
            // Created lazily with this object as its listener, and reused until stop.
            player = createPlayer(this.context, this);
        }
        AppLog.info("BackgroundMusic: to the player " + mediaItem.localConfiguration.uri + " at " + positionMs + " ms");
        // The start position is set together with the item, so playback opens at the slot offset.
        player.setMediaItem(mediaItem, positionMs);
        player.setPlayWhenReady(true);
        // playWhenReady is set first, so sound starts as soon as preparation finishes.
        player.prepare();
    }
    //</editor-fold>


    //<editor-fold desc="Player Callback">
    @Override
    public void onPlaybackStateChanged(int playbackState) {
        // Callbacks that arrive after stop are ignored.
        if (player == null) {
            return;
        }
        // The end of an item moves playback on to the next item in the list.
        if (playbackState == Player.STATE_ENDED) {
            //On Ended State.
            playNextItem();
        }
    }

    @Override
    public void onPlayerError(PlaybackException error) {
        if (player == null) {
            return;
        }
        // Re-seeking at once would pick the same slot and song and likely fail the same way, so
        // the retry is delayed by the timer, whatever the number of items.
        startRotationTimer();
    }

    @Override
    public void onSkipSilenceEnabledChanged(boolean skipSilenceEnabled) {
        Player.Listener.super.onSkipSilenceEnabledChanged(skipSilenceEnabled);
    }
    //</editor-fold>

    //<editor-fold desc="Unused methods">
    @Override
    public void onSurfaceSizeChanged(int w, int h) {
        Player.Listener.super.onSurfaceSizeChanged(w, h);
    }

    @Override
    public void onMediaMetadataChanged(MediaMetadata mediaMetadata) {
        Player.Listener.super.onMediaMetadataChanged(mediaMetadata);
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
        Player.Listener.super.onPlaybackParametersChanged(playbackParameters);
    }

    @Override
    public void onEvents(Player player, Player.Events events) {
        Player.Listener.super.onEvents(player, events);
    }

    @Override
    public void onAvailableCommandsChanged(Player.Commands availableCommands) {
        Player.Listener.super.onAvailableCommandsChanged(availableCommands);
    }

    @Override
    public void onVideoSizeChanged(VideoSize videoSize) {
        Player.Listener.super.onVideoSizeChanged(videoSize);
    }

    @Override
    public void onVolumeChanged(float volume) {
        Player.Listener.super.onVolumeChanged(volume);
    }

    @Override
    public void onAudioAttributesChanged(AudioAttributes audioAttributes) {
        Player.Listener.super.onAudioAttributesChanged(audioAttributes);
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
    public void onTrackSelectionParametersChanged(TrackSelectionParameters parameters) {
        Player.Listener.super.onTrackSelectionParametersChanged(parameters);
    }

    @Override
    public void onMediaItemTransition(MediaItem mediaItem, int reason) {
        Player.Listener.super.onMediaItemTransition(mediaItem, reason);
    }

    @Override
    public void onIsPlayingChanged(boolean isPlaying) {
        Player.Listener.super.onIsPlayingChanged(isPlaying);
    }

    @Override
    public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
        Player.Listener.super.onPlayWhenReadyChanged(playWhenReady, reason);
    }

    @Override
    public void onRenderedFirstFrame() {
        Player.Listener.super.onRenderedFirstFrame();
    }

    @Override
    public void onPlayerErrorChanged(PlaybackException error) {
        Player.Listener.super.onPlayerErrorChanged(error);
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        Player.Listener.super.onPlayerStateChanged(playWhenReady, playbackState);
    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {
        Player.Listener.super.onRepeatModeChanged(repeatMode);
    }

    @Override
    public void onDeviceVolumeChanged(int volume, boolean muted) {
        Player.Listener.super.onDeviceVolumeChanged(volume, muted);
    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
        Player.Listener.super.onShuffleModeEnabledChanged(shuffleModeEnabled);
    }

    @Override
    public void onIsLoadingChanged(boolean isLoading) {
        Player.Listener.super.onIsLoadingChanged(isLoading);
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
    public void onDeviceInfoChanged(DeviceInfo deviceInfo) {
        Player.Listener.super.onDeviceInfoChanged(deviceInfo);
    }

    @Override
    public void onTimelineChanged(Timeline timeline, int reason) {
        Player.Listener.super.onTimelineChanged(timeline, reason);
    }

    @Override
    public void onTracksChanged(Tracks tracks) {
        Player.Listener.super.onTracksChanged(tracks);
    }

    @Override
    public void onPositionDiscontinuity(Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int reason) {
        Player.Listener.super.onPositionDiscontinuity(oldPosition, newPosition, reason);
    }
    //</editor-fold>
}
