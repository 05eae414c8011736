package app.backgroundmusic;

import android.media.AudioManager;

import androidx.mediarouter.media.L;

/**
 * A selectable audio destination backed by a media route. The id must be stable so a saved choice
 * can be matched later.
 */
public abstract class AudioOutput {

    protected final L.e route;

    protected AudioOutput(L.e route) {
        this.route = route;
    }

    public abstract String getDisplayName();

    abstract void activate(AudioManager audioManager);

    public abstract String getDeviceId();
}
