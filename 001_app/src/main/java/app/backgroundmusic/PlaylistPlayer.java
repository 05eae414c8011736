package app.backgroundmusic;

import M5.r;

import android.content.Context;

import com.google.android.exoplayer2.I0;
import com.google.android.exoplayer2.J0;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.a0;
import com.google.android.exoplayer2.b0_2;
import com.google.android.exoplayer2.y0;
import com.google.android.exoplayer2.z0;
import com.melrizo.player.App;

import P5.Disposable;

import app.core.CoreDependencies;

import java.util.List;
import java.util.concurrent.TimeUnit;

import w2.E;

/**
 * Plays the playlist so the current item and position follow the app clock modulo the cycle
 * length.
 */
public class PlaylistPlayer extends BackgroundMusicPlayer implements z0.d {

    private final long cycleMs;
    private final List<Playlist.PlaylistItem> items;
    private com.google.android.exoplayer2.k player;
    private Disposable timerDisposable;
    /**
     * Taken from the app singleton at construction, so the app must be initialised before this
     * player is created.
     */
    private final CoreDependencies schedulers = App.getInstance().o ;
    private int currentIndex = 0;

    public PlaylistPlayer(Context context, Playlist playlist) {
        super(context);
        this.cycleMs = playlist.totalDuration;
        this.items = playlist.items;
    }

    @Override
    public void pause() {
        cancelTimer();
        z0 player = this.player;
        if (player != null) {
            player.L(false);
        }
    }

    @Override
    public void start() {
        cancelTimer();
        // Always re-seeks from the clock instead of resuming, so a paused player picks up where
        // the clock now points.
        seekToCurrentSlot();
    }

    @Override
    public void resync() {
        if (player != null) {
            seekToCurrentSlot();
        }
    }

    @Override
    public void release() {
        // Resets the index so a later start has no stale position, then unhooks the listener
        // before freeing the player.
        this.currentIndex = 0;
        cancelTimer();
        z0 player = this.player;
        if (player != null) {
            player.z(this);
            this.player.a();
            this.player = null;
        }
    }

    @Override
    public void onItemChanged(Playlist.PlaylistItem item) {
    }

    //<editor-fold desc="Playback Timer">
    private void startRotationTimer() {
        if (timerDisposable != null) {
            timerDisposable.h();
        }
        // Fires once after 4 seconds and then re-seeks; this is the retry path after a playback
        // error.
        timerDisposable = r.I(4, TimeUnit.SECONDS)
                .v(schedulers.g())
                .C(tick -> onTimerTick((Long) tick));
    }

    private void cancelTimer() {
        if (timerDisposable != null) {
            timerDisposable.h();
            timerDisposable = null;
        }
    }

    private void onTimerTick(Long tick) {
        if (player == null) {
            return;
        }
        seekToCurrentSlot();
    }
    //</editor-fold>

    //<editor-fold desc="Timing Control">
    private void seekToCurrentSlot() {
        // A zero cycleMs throws ArithmeticException here.
        final long time = App.getInstance().f() % cycleMs;
        int index = 0;
        long cursor = 0;
        long slotOffset = 0;
        final int count = items.size();
        for (int i = 0; i < count; i++) {
            final long duration = items.get(i).duration;
            long offset = time - cursor;
            // After the first item, cursor never exceeds time, so this clamp only matters for an
            // out-of-order state.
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

    /**
     * Advances and wraps to the first item when it passes the end. It does not consult the clock,
     * so drift is only corrected on start, resync or error.
     */
    private void playNextItem() {
        this.currentIndex++;
        final int count = items.size();
        a0 mediaItem;
        if (currentIndex >= 0 && currentIndex < count) {
            mediaItem = items.get(currentIndex).toMediaItem();
        } else {
            currentIndex = 0;
            mediaItem = items.get(currentIndex).toMediaItem();
        }
        playItem(mediaItem, 0);
    }

    //</editor-fold>

    //<editor-fold desc="Player Control">
    private void playItem(a0 mediaItem, long positionMs) {
        // The player is created on first use with this object as its listener.
        if (player == null) {
            player = createPlayer(this.context, this);
        }
        player.G(mediaItem, positionMs);
        player.L(true);
        player.f();
    }
    //</editor-fold>


    //<editor-fold desc="Player Callback">
    @Override
    public void f0(int playbackState) {
        if (player == null) {
            return;
        }
        // State 4 is the ended state, as the comment below notes.
        if (playbackState == 4) {
            //On Ended State.
            playNextItem();
        }
    }

    @Override
    public void T(PlaybackException error) {
        if (player == null) {
            return;
        }
        // With one item, re-seeking would likely fail the same way at once, so the retry is
        // delayed by the timer; with several items the retry re-seeks at once.
        if (items.size() == 1) {
            startRotationTimer();
        } else {
            seekToCurrentSlot();
        }
    }

    @Override
    public void b(boolean isPlaying) {
        z0.d.super.b(isPlaying);
    }
    //</editor-fold>

    //<editor-fold desc="Unused methods">
    @Override
    public void m1(int w, int h) {
        z0.d.super.m1(w, h);
    }

    @Override
    public void m0(b0_2 mediaMetadata) {
        z0.d.super.m0(mediaMetadata);
    }

    @Override
    public void w(y0 playbackParameters) {
        z0.d.super.w(playbackParameters);
    }

    @Override
    public void u0(z0 player, z0.c events) {
        z0.d.super.u0(player, events);
    }

    @Override
    public void V(z0.b availableCommands) {
        z0.d.super.V(availableCommands);
    }

    @Override
    public void m(E videoSize) {
        z0.d.super.m(videoSize);
    }

    @Override
    public void b0(float volume) {
        z0.d.super.b0(volume);
    }

    @Override
    public void R0(com.google.android.exoplayer2.audio.a_2 audioAttributes) {
        z0.d.super.R0(audioAttributes);
    }

    @Override
    public void q(List cues) {
        z0.d.super.q(cues);
    }

    @Override
    public void o(i2.f cues) {
        z0.d.super.o(cues);
    }

    @Override
    public void p(O1.a_2 metadata) {
        z0.d.super.p(metadata);
    }

    @Override
    public void t1(s2.G tracks) {
        z0.d.super.t1(tracks);
    }

    @Override
    public void Y0(a0 mediaItem, int reason) {
        z0.d.super.Y0(mediaItem, reason);
    }

    @Override
    public void z1(boolean isLoading) {
        z0.d.super.z1(isLoading);
    }

    @Override
    public void f1(boolean playWhenReady, int playbackState) {
        z0.d.super.f1(playWhenReady, playbackState);
    }

    @Override
    public void W0() {
        z0.d.super.W0();
    }

    @Override
    public void u1(PlaybackException error) {
        z0.d.super.u1(error);
    }

    @Override
    public void O0(boolean playWhenReady, int reason) {
        z0.d.super.O0(playWhenReady, reason);
    }

    @Override
    public void U0(int playbackState) {
        z0.d.super.U0(playbackState);
    }

    @Override
    public void N0(int playbackState, boolean playWhenReady) {
        z0.d.super.N0(playbackState, playWhenReady);
    }

    @Override
    public void n0(boolean isSkipSilenceEnabled) {
        z0.d.super.n0(isSkipSilenceEnabled);
    }

    @Override
    public void P(boolean isLoading) {
        z0.d.super.P(isLoading);
    }

    @Override
    public void E(int shuffleModeEnabled) {
        z0.d.super.E(shuffleModeEnabled);
    }

    @Override
    public void D(boolean shuffleModeEnabled) {
        z0.d.super.D(shuffleModeEnabled);
    }

    @Override
    public void R() {
        z0.d.super.R();
    }

    @Override
    public void B(int repeatMode) {
        z0.d.super.B(repeatMode);
    }

    @Override
    public void j0(com.google.android.exoplayer2.j error) {
        z0.d.super.j0(error);
    }

    @Override
    public void a0(I0 timeline, int reason) {
        z0.d.super.a0(timeline, reason);
    }

    @Override
    public void O(J0 trackSelectionParameters) {
        z0.d.super.O(trackSelectionParameters);
    }

    @Override
    public void A(z0.e oldPosition, z0.e newPosition, int reason) {
        z0.d.super.A(oldPosition, newPosition, reason);
    }
    //</editor-fold>
}
