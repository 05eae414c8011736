package app.backgroundmusic;

import android.content.Context;

import com.google.android.exoplayer2.z0;

public abstract class BackgroundMusicPlayer {

    protected final Context context;

    public BackgroundMusicPlayer(Context context) {
        this.context = context;
    }

    public abstract void addItem(Playlist.PlaylistItem item);
    public abstract void start();
    public abstract void pause();
    public abstract void resume();
    public abstract void stop();

    /**
     * Builds a player with the given audio attributes and listener; each caller owns and releases
     * it.
     */
    public static com.google.android.exoplayer2.k createPlayer(Context context, z0.d eventListener) {
        com.google.android.exoplayer2.audio.a_2 attributes = new com.google.android.exoplayer2.audio.a_2.e().f(1).c(2).a();
        com.google.android.exoplayer2.k player = new com.google.android.exoplayer2.k.b(context).g();
        player.s0(attributes, false);
        player.O(eventListener);
        // Repeat mode 0 turns repeat off; the playlist players advance songs themselves.
        player.a0(0);
        return player;
    }
}
