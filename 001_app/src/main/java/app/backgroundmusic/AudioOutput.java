/*
 * Base for one selectable audio output built around a MediaRouter route; subclasses give its
 * display name, a device id and the steps that switch audio to it.
 */
package app.backgroundmusic;

import android.media.AudioManager;

import androidx.mediarouter.media.MediaRouter;

public abstract class AudioOutput {

    protected final MediaRouter.RouteInfo route;

    protected AudioOutput(MediaRouter.RouteInfo route) {
        this.route = route;
    }

    public abstract String getDisplayName();

    abstract void activate(AudioManager audioManager);

    public abstract String getDeviceId();
}
