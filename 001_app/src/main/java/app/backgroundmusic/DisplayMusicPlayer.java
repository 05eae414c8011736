package app.backgroundmusic;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;

import java.io.File;

/**
 * A display's background music: one MP3 file or stream URL played in a loop. A synced file starts
 * at the place the wall clock gives, so synced screens play the same part. Suspending pauses it
 * without letting it go.
 */
public class DisplayMusicPlayer extends View implements Player.Listener {
    private ExoPlayer player;
    private boolean synced;
    private boolean suspended;

    public DisplayMusicPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void play(MediaItem item, boolean synced) {
        // Releases any earlier player first, so this view holds at most one player.
        stop();
        this.synced = synced;
        player = new ExoPlayer.Builder(getContext()).build();
        player.addListener(this);
        player.setRepeatMode(Player.REPEAT_MODE_ONE);
        player.setMediaItem(item);
        player.prepare();
        // A suspended view prepares the new item but does not start it until setSuspended(false).
        player.setPlayWhenReady(!suspended);
    }

    public void playFile(boolean isSynced, String path) {
        play(MediaItem.fromUri(android.net.Uri.fromFile(new File(path))), isSynced);
    }

    public void playUrl(String url) {
        play(MediaItem.fromUri(url), false);
    }

    public void stop() {
        if (player != null) {
            player.removeListener(this);
            player.release();
            player = null;
        }
    }

    public boolean isActive() {
        return player != null;
    }

    public void setSuspended(boolean suspended) {
        this.suspended = suspended;
        if (player != null) {
            player.setPlayWhenReady(!suspended);
        }
    }

    @Override
    public void onPlaybackStateChanged(int state) {
        if (state == Player.STATE_READY && synced && player != null) {
            // Cleared before seeking, so the READY that follows the seek does not seek again.
            synced = false;
            long duration = player.getDuration();
            if (duration > 0) {
                // The wall clock modulo the length, e.g. 125,000 ms into a 60,000 ms track starts
                // at 5,000 ms; an unknown or zero duration skips the seek.
                player.seekTo(System.currentTimeMillis() % duration);
            }
        }
    }
}
