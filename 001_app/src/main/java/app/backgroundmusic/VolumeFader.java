package app.backgroundmusic;

import M5.Observable;
import M5.r;

import P5.Disposable;

import android.content.Context;

import com.google.android.exoplayer2.I0;
import com.google.android.exoplayer2.J0;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.a0;
import com.google.android.exoplayer2.b0_2;
import com.google.android.exoplayer2.y0;
import com.google.android.exoplayer2.z0;

import app.core.CoreDependencies;

import java.util.List;
import java.util.concurrent.TimeUnit;

import w2.E;

/**
 * Plays one media item at a time, fading the volume in when playback starts
 * and out before the item ends.
 */
public class VolumeFader implements z0.d {
    private final CoreDependencies schedulers;
    private final FaderListener listener;
    /**
     * Must be at least 100 for a fade to step; shorter values give zero ticks.
     */
    private final long durationMs; // fade duration in milliseconds
    private final Context context;
    private com.google.android.exoplayer2.k player;
    private Disposable readyTimer;
    private Disposable fadeOutDelayTimer;
    private Disposable fadeInTimer;
    private Disposable fadeOutTimer;
    private boolean prepared = false;
    private boolean started = false;
    private boolean playing = false;
    private boolean paused = false;

    public VolumeFader(Context context, CoreDependencies schedulers, long durationMs, FaderListener listener
    ) {
        this.context = context;
        this.schedulers = schedulers;
        this.listener = listener;
        this.durationMs = durationMs;
    }

    //<editor-fold desc="Configure">
    public void load(a0 mediaItem, boolean autoPlay) {
        // The reset clears prepared, so it must run before prepared is set here.
        this.reset();
        // With no autoplay the item counts as prepared at once and starts as soon as it reports
        // ready.
        this.prepared = !autoPlay;

        if (null == this.player) {
            this.player = BackgroundMusicPlayer.createPlayer(this.context, this);
        }
        player.n(mediaItem);
        // Loads paused; startPlayback turns playback on so the fade-in starts from the first
        // audible moment.
        player.L(false);
        player.f();
        if (autoPlay) {
            waitForReady();
        }
    }

    /**
     * Only sets the flag if playback has not begun yet, which stops a later start. Timers keep
     * running.
     */
    public void pause() {
        this.paused = true;
        if (isPlaying()) {
            player.L(false);
        }
    }

    /**
     * Keeps the player instance for reuse; release also drops it.
     */
    public void reset() {
        this.cancelTimers();
        this.prepared = false;
        this.started = false;
        this.playing = false;
        this.paused = false;
        if (null != player) {
            player.p();
            player.stop();
        }
    }

    public void resume() {
        this.paused = false;
        if (isPlaying()) {
            player.L(true);
        }
    }

    public void release() {
        this.cancelTimers();
        this.prepared = false;
        this.started = false;
        this.playing = false;
        this.paused = false;
        if (null != player) {
            player.z(this);
            player.a();
            player = null;
        }
    }
    //</editor-fold>

    //<editor-fold desc="Fade In Effect">
    private void fadeInStep(long totalTicks, Long currentTick) {
        if (!isPlaying()) {
            return;
        }
        // Example: durationMs 2000 gives 20 ticks; tick 5 sets volume 0.25 and tick 20 sets 1.0.
        float progress = currentTick / (float) totalTicks;
        progress = Math.min(progress, 1.0f);
        player.g(progress);
    }

    private void startFadeIn() {
        final long stepMs = 100;
        // Integer division: 2050 ms gives 20 ticks. Under 100 ms gives 0 ticks, and tick 0 then
        // divides by zero in float, which is NaN.
        final long totalTicks = durationMs / stepMs;
        if (fadeInTimer != null) {
            fadeInTimer.h();
            fadeInTimer = null;
        }
        // Emits ticks 0 to totalTicks inclusive, hence 1 + totalTicks, so the last tick reaches
        // full volume.
        fadeInTimer = Observable.U(0, stepMs, TimeUnit.MILLISECONDS)
                .r0(1 + totalTicks)
                .b0(schedulers.g ())
                .l0(tick -> fadeInStep(totalTicks, (Long) tick));
    }

    private void cancelFadeIn() {
        if (fadeInTimer != null) {
            fadeInTimer.h();
            fadeInTimer = null;
        }
    }
    //</editor-fold>

    //<editor-fold desc="Next Command Scheduling">
    private void scheduleFadeOut(long fileDurationMs) {
        // Fade-out starts durationMs before the end. Example: 180000 ms file, 3000 ms fade gives a
        // 177000 ms delay. When the file is not longer than the fade, no fade-out is scheduled.
        long delayMs = fileDurationMs - durationMs;
        cancelFadeOutDelay();
        if (delayMs > 0) {
            fadeOutDelayTimer = r.I(delayMs, TimeUnit.MILLISECONDS)
                    .v(schedulers.g ())
                    .C(tick -> onFadeOutDelayElapsed((Long) tick));
        }
    }

    private void cancelFadeOutDelay() {
        if (fadeOutDelayTimer != null) {
            fadeOutDelayTimer.h();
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
        // Mirrors the fade-in: tick 0 gives 1.0, and the final tick gives 0.
        float progress = 1 - currentTick / (float) totalTicks;
        progress = Math.max(progress, 0.0f);
        player.g(progress);
    }

    private void startFadeOut() {
        final long stepMs = 100;
        final long totalTicks = durationMs / stepMs;
        if (fadeOutTimer != null) {
            // The old fadeOutTimer reference is overwritten right after disposal, so it is not
            // nulled here.
            fadeOutTimer.h();
        }
        fadeOutTimer = Observable.U(0, stepMs, TimeUnit.MILLISECONDS)
                .r0(1 + totalTicks)
                .b0(schedulers.g())
                .l0(tick -> fadeOutStep(totalTicks, (Long) tick));
        listener.onFadeOutStarted(this);
    }

    private void cancelFadeOut() {
        if (fadeOutTimer != null) {
            fadeOutTimer.h();
            fadeOutTimer = null;
        }
    }
    //</editor-fold>

    private void cancelTimers() {
        this.cancelReadyWait();
        this.cancelFadeIn();
        this.cancelFadeOutDelay();
        this.cancelFadeOut();
    }

    //<editor-fold desc="Ready Monitoring">
    private void waitForReady() {
        cancelReadyWait();
        // Fixed one-second wait after load, before playback is allowed.
        readyTimer = r.I(1000, TimeUnit.MILLISECONDS)
                .v(schedulers.g())
                .C(tick -> onPrepared((Long) tick));
    }

    private void cancelReadyWait() {
        if (readyTimer != null) {
            readyTimer.h();
            readyTimer = null;
        }
    }
    //</editor-fold>

    //<editor-fold desc="Player Callback">
    public void f0(int state) {
        if (null == player) {
            return;
        }
        switch (state) {
            // State 3 is ready. Only the first ready state counts, since started stays true until
            // reset.
            case 3: // ready
                if (!started) {
                    onPlaybackStarted();
                }
                break;
            case 4: // ended
                // An end before playback began is ignored.
                if (playing) {
                    //stopped due to play time ended.
                    this.halt();
                }
                break;
        }
    }

    public void T(PlaybackException error) {
        if (null == player) {
            return;
        }
        // Any error ends this fader through onFinished; the player is not reset here.
        listener.onFinished(this);
    }

    public void b(boolean isPlaying) {
        z0.d.super.b(isPlaying);
    }

    //<editor-fold desc="Unused Callback">
    @Override
    public void m(E videoSize) {
        z0.d.super.m(videoSize);
    }

    @Override
    public void R0(com.google.android.exoplayer2.audio.a_2 audioAttributes) {
        z0.d.super.R0(audioAttributes);
    }

    @Override
    public void m1(int width, int height) {
        z0.d.super.m1(width, height);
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
    public void z1(boolean isLoading) {
        z0.d.super.z1(isLoading);
    }

    @Override
    public void O0(boolean playWhenReady, int reason) {
        z0.d.super.O0(playWhenReady, reason);
    }

    @Override
    public void N0(int playbackState, boolean playWhenReady) {
        z0.d.super.N0(playbackState, playWhenReady);
    }

    @Override
    public void E(int shuffleMode) {
        z0.d.super.E(shuffleMode);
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
    public void m0(b0_2 mediaMetadata) {
        z0.d.super.m0(mediaMetadata);
    }

    @Override
    public void a0(I0 timeline, int reason) {
        z0.d.super.a0(timeline, reason);
    }

    @Override
    public void V(z0.b availableCommands) {
        z0.d.super.V(availableCommands);
    }

    @Override
    public void P(boolean isLoading) {
        z0.d.super.P(isLoading);
    }

    @Override
    public void U0(int playbackState) {
        z0.d.super.U0(playbackState);
    }

    @Override
    public void u1(PlaybackException error) {
        z0.d.super.u1(error);
    }

    @Override
    public void W0() {
        z0.d.super.W0();
    }

    @Override
    public void f1(boolean playWhenReady, int playbackState) {
        z0.d.super.f1(playWhenReady, playbackState);
    }

    @Override
    public void n0(boolean isSkipSilenceEnabled) {
        z0.d.super.n0(isSkipSilenceEnabled);
    }

    @Override
    public void w(y0 playbackParameters) {
        z0.d.super.w(playbackParameters);
    }

    @Override
    public void j0(com.google.android.exoplayer2.j deviceInfo) {
        z0.d.super.j0(deviceInfo);
    }

    @Override
    public void b0(float volume) {
        z0.d.super.b0(volume);
    }

    @Override
    public void Y0(a0 mediaItem, int reason) {
        z0.d.super.Y0(mediaItem, reason);
    }

    @Override
    public void u0(z0 player, z0.c events) {
        z0.d.super.u0(player, events);
    }

    @Override
    public void O(J0 trackSelectionParameters) {
        z0.d.super.O(trackSelectionParameters);
    }

    @Override
    public void A(z0.e oldPosition, z0.e newPosition, int reason) {
        z0.d.super.A(oldPosition, newPosition, reason);
    }

    @Override
    public void t1(s2.G tracks) {
        z0.d.super.t1(tracks);
    }
    //</editor-fold>
    //</editor-fold>

    //<editor-fold desc="Scheduling/Playback timer">

    private void onPrepared(Long tick) {
        if (null == player) {
            return;
        }
        this.prepared = true;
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
        if (!isPlaying()) {
            return;
        }

        startFadeOut();
    }
    //</editor-fold>

    //<editor-fold desc="Fader Callback">
    private void halt() {
        this.playing = false;
        this.cancelTimers();
        this.listener.onStopped(this);
    }

    private void startPlayback() {
        this.playing = true;

        // The length is read from the player when playback starts, so it must already be known at
        // that point.
        scheduleFadeOut(player.f0());
        player.L(true);
        startFadeIn();
        listener.onStarted(this);
    }

    /**
     * Callbacks fire on the scheduler taken from schedulers.g().
     */
    public interface FaderListener {
        void onStarted(VolumeFader fader);
        void onStopped(VolumeFader fader);

        void onFinished(VolumeFader fader);

        void onFadeOutStarted(VolumeFader fader);
    }
    //</editor-fold>
}
