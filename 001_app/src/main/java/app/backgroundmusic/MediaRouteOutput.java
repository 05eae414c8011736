package app.backgroundmusic;

import android.media.AudioManager;

import androidx.mediarouter.media.L;

/**
 * The id is the bare route id, with no suffix.
 */
public class MediaRouteOutput extends AudioOutput {

    protected MediaRouteOutput(L.e route) {
        super(route);
    }

    @Override
    public String getDisplayName() {
        return route.f();
    }

    @Override
    void activate(AudioManager audioManager) {
        audioManager.setMode(AudioManager.MODE_NORMAL);
        audioManager.setSpeakerphoneOn(false);
        route.z();
    }

    @Override
    public String getDeviceId() {
        return route.d();
    }
}
