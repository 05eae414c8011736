/*
 * Output for a non-default media route; its id is the bare route id, and activating it sets normal
 * mode with the speakerphone off before selecting the route.
 */
package app.backgroundmusic;

import android.media.AudioManager;

import androidx.mediarouter.media.MediaRouter;

public class MediaRouteOutput extends AudioOutput {

    protected MediaRouteOutput(MediaRouter.RouteInfo route) {
        super(route);
    }

    @Override
    public String getDisplayName() {
        return route.getName();
    }

    @Override
    void activate(AudioManager audioManager) {
        audioManager.setMode(AudioManager.MODE_NORMAL);
        audioManager.setSpeakerphoneOn(false);
        route.select();
    }

    @Override
    public String getDeviceId() {
        return route.getId();
    }
}
