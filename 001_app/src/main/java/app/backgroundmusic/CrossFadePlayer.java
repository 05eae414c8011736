/*
 * Plays a playlist through two VolumeFader instances so one song can fade out while the next
 * starts. Callbacks from the current fader advance the index, which wraps to the start and
 * reshuffles when shuffle is on, and playItem swaps the two faders so the outgoing one becomes
 * next. Callbacks from the other fader are ignored.
 */
package app.backgroundmusic;

import android.content.Context;

import core.CoreDependencies;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class CrossFadePlayer extends BackgroundMusicPlayer implements VolumeFader.FaderListener {

    private final CoreDependencies schedulers;
    private final boolean shuffle;
    private final long crossFadeDuration;
    /**
     * A private copy of the playlist's songs, reordered by shuffle without touching the Playlist.
     */
    private final List<Playlist.PlaylistItem> items;
    private Random random;
    private VolumeFader current;
    private VolumeFader next;
    private int index = 0;

    public CrossFadePlayer(Context context, CoreDependencies schedulers, Playlist playlist) {
        super(context);
        this.schedulers = schedulers;
        this.shuffle = playlist.shuffle;
        this.crossFadeDuration = playlist.crossFadeDuration;
        this.items = new ArrayList<>(playlist.items);
    }

    private Playlist.PlaylistItem currentItem() {
        if (index < 0 || index >= items.size()) {
            return null;
        }
        return items.get(index);
    }

    /**
     * Swaps the faders: the one that was playing becomes next, and the previous next one, or a new
     * fader on first use, loads the item.
     */
    private void playItem(Playlist.PlaylistItem item, boolean autoFadeOut) {
        VolumeFader oldNext = next;
        next = current;
        current = oldNext;
        if (current == null) {
            current = new VolumeFader(context, schedulers, crossFadeDuration, this);
        }
        current.load(item.toMediaItem(), autoFadeOut);
    }

    /**
     * Advances with wrap-around: with three songs and index 2, the next index 3 is out of range,
     * so index goes to 0, and the list is reshuffled first when shuffle is on.
     */
    private void playNext(boolean autoFadeOut) {
        int nextIndex = index + 1;
        index = nextIndex;
        Playlist.PlaylistItem nextItem;
        if (nextIndex < 0 || nextIndex >= items.size()) {
            index = 0;
            if (shuffle) {
                Collections.shuffle(items);
            }
            nextItem = items.get(0);
        } else {
            nextItem = items.get(index);
        }
        playItem(nextItem, autoFadeOut);
    }

    private void releasePlayers() {
        random = null;
        index = 0;
        if (current != null) {
            current.release();
            current = null;
        }
        if (next != null) {
            next.release();
            next = null;
        }
    }

    @Override
    public void onStopped(VolumeFader player) {
        if (player == current) {
            playNext(false);
        }
    }

    @Override
    public void onStarted(VolumeFader player) {
    }

    /**
     * A fade-out on the current song starts the next song with autoFadeOut set while the current
     * one fades.
     */
    @Override
    public void onFadeOutStarted(VolumeFader player) {
        if (player == current) {
            playNext(true);
        }
    }

    @Override
    public void onFinished(VolumeFader player) {
        if (player == current) {
            playNext(false);
        }
    }

    /**
     * With shuffle, the song goes to a random position and index is re-pointed at the playing
     * song: with [A, B, C], B playing and an insert at 0, the list becomes [X, A, B, C] and index
     * becomes 2. Without shuffle it is appended.
     */
    @Override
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

    @Override
    public void pause() {
        if (this.next != null) {
            this.next.reset();
        }
        if (this.current != null) {
            this.current.pause();
        }
    }

    @Override
    public void start() {
        releasePlayers();
        if (this.shuffle) {
            Collections.shuffle(this.items);
        }
        this.index = 0;
        playItem(this.items.get(this.index), false);
    }

    @Override
    public void resume() {
        if (this.current != null) {
            this.current.resume();
        }
    }

    @Override
    public void stop() {
        releasePlayers();
    }
}
