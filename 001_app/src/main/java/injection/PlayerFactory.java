package injection;

import android.content.Context;

import com.google.android.exoplayer2.ExoPlayer;

/**
 * Builds the players the main screen's views play with.
 */
public final class PlayerFactory {

    /**
     * Static methods only, so this class is never instantiated.
     */
    private PlayerFactory() {
    }

    /** A new ExoPlayer; whoever creates it releases it. */
    public static ExoPlayer createPlayer(Context context) {
        // Each call builds a separate player with the builder's default renderers and track
        // selection.
        return new ExoPlayer.Builder(context).build();
    }
}
