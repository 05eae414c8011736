/*
 * Base type for the background music players, which the manager drives through addItem, start,
 * pause, resume and stop, plus a factory for the ExoPlayer they build.
 */
package app.backgroundmusic;

import android.content.Context;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.audio.AudioAttributes;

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
     * Builds an ExoPlayer marked as media usage with music content, with audio focus handling
     * turned off by the false argument, and registers the listener before returning it.
     */
    public static ExoPlayer createPlayer(Context context, Player.Listener eventListener) {
        AudioAttributes attributes = new AudioAttributes.Builder().setUsage(C.USAGE_MEDIA).setContentType(C.AUDIO_CONTENT_TYPE_MUSIC).build();
        ExoPlayer player = new ExoPlayer.Builder(context).build();
        player.setAudioAttributes(attributes, false);
        player.addListener(eventListener);
        // Repeat stays off; the playlist players advance songs themselves.
        player.setRepeatMode(Player.REPEAT_MODE_OFF);
        return player;
    }
}
