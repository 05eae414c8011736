package app.backgroundmusic;

import M5.r;

import android.content.Context;

import app.core.CoreDependencies;

import com.google.android.exoplayer2.I0;
import com.google.android.exoplayer2.J0;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.a0;
import com.google.android.exoplayer2.b0_2;
import com.google.android.exoplayer2.y0;
import com.google.android.exoplayer2.z0;
import com.melrizo.player.App;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import w1.P;

import w2.E;

/**
 * Plays one song at a time through a single player, moving to the next on end or error.
 */
public class SimplePlaylistPlayer extends BackgroundMusicPlayer implements z0.d {

    private final CoreDependencies cache;
    private final boolean shuffle;
    private final List items;
    private Random random;
    private com.google.android.exoplayer2.k player;
    private int index = 0;
    private P5.b delayDisposable;

    public SimplePlaylistPlayer(Context context, Playlist playlist) {
        super(context);
        this.cache = App.getInstance().coreDependencies;
        this.shuffle = playlist.shuffle;
        this.items = new ArrayList(playlist.items);
    }

    private void cancelDelay() {
        if (this.delayDisposable != null) {
            this.delayDisposable.h();
            this.delayDisposable = null;
        }
    }

    private Playlist.PlaylistItem currentItem() {
        if (this.index < 0 || this.index >= this.items.size()) {
            return null;
        }
        return (Playlist.PlaylistItem) this.items.get(this.index);
    }

    /**
     * The player check drops a retry that fires after stop.
     */
    private void onDelayElapsed(Long l) {
        if (this.player != null) {
            playNext();
        }
    }

    private void onPlaybackEnded() {
        playNext();
    }

    private void playMedia(a0 mediaItem) {
        if (this.player == null) {
            this.player = createPlayer(this.context, this);
        }
        this.player.n(mediaItem);
        this.player.L(true);
        this.player.f();
    }

    // A single failing song is retried after a short delay
    private void scheduleRetry() {
        if (this.delayDisposable != null) {
            this.delayDisposable.h();
        }
        // Retries four seconds later; a new error replaces any pending retry.
        this.delayDisposable = r.I(4, TimeUnit.SECONDS).v(this.cache.mainThread()).C(l -> {
            onDelayElapsed((Long) l);
        });
    }

    private void playNext() {
        int nextIndex = this.index + 1;
        this.index = nextIndex;
        a0 mediaItem;
        // After the last song it wraps to 0 and, with shuffle, reshuffles before the next pass.
        if (nextIndex < 0 || this.index >= this.items.size()) {
            this.index = 0;
            if (this.shuffle) {
                Collections.shuffle(this.items);
            }
            mediaItem = ((Playlist.PlaylistItem) this.items.get(0)).toMediaItem();
        } else {
            mediaItem = ((Playlist.PlaylistItem) this.items.get(this.index)).toMediaItem();
        }
        playMedia(mediaItem);
    }

    public void A(z0.e oldPosition, z0.e newPosition, int reason) {
        P.v(this, oldPosition, newPosition, reason);
    }

    public void B(int i) {
        P.q(this, i);
    }

    public void D(boolean enabled) {
        P.j(this, enabled);
    }

    public void E(int i) {
        P.u(this, i);
    }

    public void addItem(Playlist.PlaylistItem item) {
        if (this.shuffle) {
            if (this.random == null) {
                this.random = new Random();
            }
            int size = this.items.size();
            // Random position from 0 to size, then index follows the playing song to wherever the
            // insert moved it.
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

    public void pause() {
        cancelDelay();
        if (this.player != null) {
            this.player.L(false);
        }
    }

    public void start() {
        cancelDelay();
        if (this.shuffle) {
            Collections.shuffle(this.items);
        }
        this.index = 0;
        playMedia(((Playlist.PlaylistItem) this.items.get(this.index)).toMediaItem());
    }

    public void resume() {
        if (this.player != null) {
            // A player stuck in an error state is given the current song again, since just
            // unpausing would not resume it.
            if (this.player.c() != null) {
                Playlist.PlaylistItem currentItem = currentItem();
                if (currentItem != null) {
                    playMedia(currentItem.toMediaItem());
                }
            } else {
                this.player.L(true);
            }
        }
    }

    public void stop() {
        this.random = null;
        this.index = 0;
        cancelDelay();
        if (this.player != null) {
            // Removes the listener before release so no late callbacks reach this object.
            this.player.z(this);
            this.player.a();
            this.player = null;
        }
    }

    public void N0(int i, boolean z) {
        P.f(this, i, z);
    }

    public void O(J0 tracks) {
        P.E(this, tracks);
    }

    public void O0(boolean enabled, int i) {
        P.t(this, enabled, i);
    }

    public void P(boolean enabled) {
        P.h(this, enabled);
    }

    public void R() {
        P.y(this);
    }

    public void R0(com.google.android.exoplayer2.audio.a_2 attributes) {
        P.a(this, attributes);
    }

    public void T(PlaybackException error) {
        if (this.player == null) {
            return;
        }
        // With one song there is nothing to skip to, so it waits and retries; with more songs it
        // skips the failed one.
        if (this.items.size() == 1) {
            scheduleRetry();
        } else {
            playNext();
        }
    }

    public void U0(int i) {
        P.x(this, i);
    }

    public void V(z0.b commands) {
        P.b(this, commands);
    }

    public void W0() {
        P.w(this);
    }

    public void Y0(a0 mediaItem, int i) {
        P.k(this, mediaItem, i);
    }

    public void a0(I0 timeline, int i) {
        P.C(this, timeline, i);
    }

    public void b(boolean z) {
        P.A(this, z);
    }

    public void b0(float f) {
        P.G(this, f);
    }

    public void f0(int state) {
        if (this.player == null) {
            return;
        }
        // State 4 is the ended state, which moves on to the next song.
        if (state == 4) {
            onPlaybackEnded();
        }
    }

    public void f1(boolean enabled, int i) {
        P.n(this, enabled, i);
    }

    public void j0(com.google.android.exoplayer2.j deviceInfo) {
        P.e(this, deviceInfo);
    }

    public void m(E videoSize) {
        P.F(this, videoSize);
    }

    public void m0(b0_2 mediaMetadata) {
        P.l(this, mediaMetadata);
    }

    public void m1(int width, int height) {
        P.B(this, width, height);
    }

    public void n0(boolean enabled) {
        P.z(this, enabled);
    }

    public void o(i2.f cues) {
        P.c(this, cues);
    }

    public void p(O1.a_2 metadata) {
        P.m(this, metadata);
    }

    public void q(List list) {
        P.d(this, list);
    }

    public void t1(s2.G parameters) {
        P.D(this, parameters);
    }

    public void u0(z0 eventPlayer, z0.c events) {
        P.g(this, eventPlayer, events);
    }

    public void u1(PlaybackException playbackException) {
        P.s(this, playbackException);
    }

    public void w(y0 parameters) {
        P.o(this, parameters);
    }

    public void z1(boolean enabled) {
        P.i(this, enabled);
    }
}
