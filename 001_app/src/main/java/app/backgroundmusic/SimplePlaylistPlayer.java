/*
 * Plays a playlist one song at a time through a single ExoPlayer created on first use, moving to
 * the next song when one ends. A playback error also skips ahead, except with a single song, which
 * is retried after four seconds on the main scheduler. Shuffle reorders a private copy of the
 * songs at start and on each wrap-around. The listener methods other than onPlaybackStateChanged
 * and onPlayerError only pass through to the defaults.
 */
package app.backgroundmusic;

import com.melrizo.player.util.AppLog;
import android.content.Context;

import core.CoreDependencies;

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

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

public class SimplePlaylistPlayer extends BackgroundMusicPlayer implements Player.Listener {

    /**
     * Only its main scheduler is used, for the retry timer.
     */
    private final CoreDependencies schedulers;
    private final boolean shuffle;
    private final List<Playlist.PlaylistItem> items;
    private Random random;
    private ExoPlayer player;
    /**
     * Position of the playing song in items; addItem re-points it when a shuffled insert moves
     * that song.
     */
    private int index = 0;
    /**
     * The pending retry timer, cancelled by pause, start, stop and a new retry.
     */
    private Disposable delayDisposable;

    /**
     * Copies the songs so shuffling here leaves the Playlist order alone.
     */
    public SimplePlaylistPlayer(Context context, Playlist playlist) {
        super(context);
        this.schedulers = App.getInstance().coreDependencies;
        this.shuffle = playlist.shuffle;
        this.items = new ArrayList<>(playlist.items);
    }

    private void cancelDelay() {
        if (this.delayDisposable != null) {
            this.delayDisposable.dispose();
            this.delayDisposable = null;
        }
    }

    private Playlist.PlaylistItem currentItem() {
        if (this.index < 0 || this.index >= this.items.size()) {
            return null;
        }
        return this.items.get(this.index);
    }

    /**
     * Skips the retry when the player has been released in the meantime.
     */
    private void onDelayElapsed(Long tick) {
        if (this.player != null) {
            playNext();
        }
    }

    private void onPlaybackEnded() {
        playNext();
    }

    /**
     * Reuses the one ExoPlayer: setMediaItem replaces the song it holds, and playback begins as
     * soon as prepare has the song ready.
     */
    private void playMedia(MediaItem mediaItem) {
        if (this.player == null) {
            this.player = createPlayer(this.context, this);
        }
        AppLog.info("BackgroundMusic: to the player " + mediaItem.localConfiguration.uri);
        this.player.setMediaItem(mediaItem);
        this.player.setPlayWhenReady(true);
        this.player.prepare();
    }

    // A single failing song is retried after a short delay
    private void scheduleRetry() {
        if (this.delayDisposable != null) {
            this.delayDisposable.dispose();
        }
        // Single.timer emits on RxJava's computation scheduler, so the result is moved to the main
        // scheduler before it touches the player.
        this.delayDisposable = Single.timer(4, TimeUnit.SECONDS).observeOn(this.schedulers.mainScheduler()).subscribe(tick -> {
            onDelayElapsed(tick);
        });
    }

    /**
     * With one song, index 0 becomes 1, which is out of range, so it wraps to 0 and the same song
     * is prepared again; this is how a retry replays it.
     */
    private void playNext() {
        int nextIndex = this.index + 1;
        this.index = nextIndex;
        MediaItem mediaItem;
        if (nextIndex < 0 || this.index >= this.items.size()) {
            this.index = 0;
            if (this.shuffle) {
                Collections.shuffle(this.items);
            }
            mediaItem = this.items.get(0).toMediaItem();
        } else {
            mediaItem = this.items.get(this.index).toMediaItem();
        }
        playMedia(mediaItem);
    }

    /**
     * Pass-through overrides such as this one keep the Player.Listener defaults and have no effect
     * on playback.
     */
    public void onPositionDiscontinuity(Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int reason) {
        Player.Listener.super.onPositionDiscontinuity(oldPosition, newPosition, reason);
    }

    public void onPlaybackSuppressionReasonChanged(int playbackSuppressionReason) {
        Player.Listener.super.onPlaybackSuppressionReasonChanged(playbackSuppressionReason);
    }

    public void onLoadingChanged(boolean isLoading) {
        Player.Listener.super.onLoadingChanged(isLoading);
    }

    public void onPositionDiscontinuity(int reason) {
        Player.Listener.super.onPositionDiscontinuity(reason);
    }

    /**
     * Same rule as the cross-fade player: with shuffle the song goes to a random slot and index
     * follows the playing song; without shuffle it is appended and plays after the current last
     * song.
     */
    public void addItem(Playlist.PlaylistItem item) {
        if (this.shuffle) {
            if (this.random == null) {
                this.random = new Random();
            }
            int size = this.items.size();
            int pos = this.random.nextInt(size + 1);
            Playlist.PlaylistItem currentItem = currentItem();
            this.items.add(pos, item);
            if (currentItem != null) {
                int idx = this.items.indexOf(currentItem);
                if (idx >= 0) {
                    this.index = idx;
                    return;
                }
                return;
            }
            return;
        }
        this.items.add(item);
    }

    /**
     * Cancels a pending retry, so a failed single song stays stopped until resume.
     */
    public void pause() {
        cancelDelay();
        if (this.player != null) {
            this.player.setPlayWhenReady(false);
        }
    }

    /**
     * Needs at least one song, since items.get(0) throws on an empty list.
     */
    public void start() {
        cancelDelay();
        if (this.shuffle) {
            Collections.shuffle(this.items);
        }
        this.index = 0;
        playMedia(this.items.get(this.index).toMediaItem());
    }

    /**
     * After an error the player has to be prepared again, so the current song is reloaded;
     * otherwise playback just continues. With no player yet, nothing happens.
     */
    public void resume() {
        if (this.player != null) {
            if (this.player.getPlayerError() != null) {
                Playlist.PlaylistItem currentItem = currentItem();
                if (currentItem != null) {
                    playMedia(currentItem.toMediaItem());
                }
            } else {
                this.player.setPlayWhenReady(true);
            }
        }
    }

    /**
     * Removes the listener before release so no callback reaches this object after stop; index and
     * the random source start over for a later start.
     */
    public void stop() {
        this.random = null;
        this.index = 0;
        cancelDelay();
        if (this.player != null) {
            this.player.removeListener(this);
            this.player.release();
            this.player = null;
        }
    }

    public void onDeviceVolumeChanged(int volume, boolean muted) {
        Player.Listener.super.onDeviceVolumeChanged(volume, muted);
    }

    public void onTracksChanged(Tracks tracks) {
        Player.Listener.super.onTracksChanged(tracks);
    }

    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        Player.Listener.super.onPlayerStateChanged(playWhenReady, playbackState);
    }

    public void onIsLoadingChanged(boolean isLoading) {
        Player.Listener.super.onIsLoadingChanged(isLoading);
    }


    public void onAudioAttributesChanged(AudioAttributes attributes) {
        Player.Listener.super.onAudioAttributesChanged(attributes);
    }

    /**
     * Returns early when no player is set. A single song cannot be skipped, so it waits for the
     * timer; with more songs the next one plays at once.
     */
    public void onPlayerError(PlaybackException error) {
        if (this.player == null) {
            return;
        }
        if (this.items.size() == 1) {
            scheduleRetry();
        } else {
            playNext();
        }
    }

    public void onRepeatModeChanged(int repeatMode) {
        Player.Listener.super.onRepeatModeChanged(repeatMode);
    }

    public void onAvailableCommandsChanged(Player.Commands commands) {
        Player.Listener.super.onAvailableCommandsChanged(commands);
    }

    public void onRenderedFirstFrame() {
        Player.Listener.super.onRenderedFirstFrame();
    }

    public void onMediaItemTransition(MediaItem mediaItem, int reason) {
        Player.Listener.super.onMediaItemTransition(mediaItem, reason);
    }

    public void onTimelineChanged(Timeline timeline, int reason) {
        Player.Listener.super.onTimelineChanged(timeline, reason);
    }

    public void onSkipSilenceEnabledChanged(boolean skipSilenceEnabled) {
        Player.Listener.super.onSkipSilenceEnabledChanged(skipSilenceEnabled);
    }

    public void onVolumeChanged(float volume) {
        Player.Listener.super.onVolumeChanged(volume);
    }

    public void onPlaybackStateChanged(int state) {
        // Events after stop are ignored.
        if (this.player == null) {
            return;
        }
        // The ended state moves on to the next song.
        if (state == Player.STATE_ENDED) {
            onPlaybackEnded();
        }
    }

    public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
        Player.Listener.super.onPlayWhenReadyChanged(playWhenReady, reason);
    }

    public void onDeviceInfoChanged(DeviceInfo deviceInfo) {
        Player.Listener.super.onDeviceInfoChanged(deviceInfo);
    }

    public void onVideoSizeChanged(VideoSize videoSize) {
        Player.Listener.super.onVideoSizeChanged(videoSize);
    }

    public void onMediaMetadataChanged(MediaMetadata mediaMetadata) {
        Player.Listener.super.onMediaMetadataChanged(mediaMetadata);
    }

    public void onSurfaceSizeChanged(int width, int height) {
        Player.Listener.super.onSurfaceSizeChanged(width, height);
    }

    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
        Player.Listener.super.onShuffleModeEnabledChanged(shuffleModeEnabled);
    }

    public void onCues(CueGroup cues) {
        Player.Listener.super.onCues(cues);
    }

    public void onMetadata(Metadata metadata) {
        Player.Listener.super.onMetadata(metadata);
    }

    public void onCues(List cues) {
        Player.Listener.super.onCues(cues);
    }

    public void onTrackSelectionParametersChanged(TrackSelectionParameters parameters) {
        Player.Listener.super.onTrackSelectionParametersChanged(parameters);
    }

    public void onEvents(Player eventPlayer, Player.Events events) {
        Player.Listener.super.onEvents(eventPlayer, events);
    }

    public void onPlayerErrorChanged(PlaybackException playbackException) {
        Player.Listener.super.onPlayerErrorChanged(playbackException);
    }

    public void onPlaybackParametersChanged(PlaybackParameters parameters) {
        Player.Listener.super.onPlaybackParametersChanged(parameters);
    }

    public void onIsPlayingChanged(boolean isPlaying) {
        Player.Listener.super.onIsPlayingChanged(isPlaying);
    }
}
