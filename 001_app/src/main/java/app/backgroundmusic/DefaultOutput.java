/*
 * Output for the default media route, used when no wired device is found; activating it selects
 * the route, then sets normal mode with the speakerphone off.
 */
package app.backgroundmusic;

import android.media.AudioManager;

import androidx.mediarouter.media.MediaRouter;

class DefaultOutput extends AudioOutput {

    protected DefaultOutput(MediaRouter.RouteInfo route) {
        super(route);
    }

    @Override
    void activate(AudioManager audioManager) {
        route.select();
        audioManager.setMode(AudioManager.MODE_NORMAL);
        audioManager.setSpeakerphoneOn(false);
    }

    @Override
    public String getDeviceId() {
        return route.getId() + "_2";
    }

    @Override
    public String getDisplayName() {
        return route.getName();
    }
}
