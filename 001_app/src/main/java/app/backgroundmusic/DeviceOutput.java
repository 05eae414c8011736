/*
 * Output for a wired or USB device seen by AudioManager, which plays through the default media
 * route. Subclasses give the device type, which is appended to the route id, so each kind of
 * device gets its own id on the shared route.
 */
package app.backgroundmusic;

import android.media.AudioManager;
import android.text.TextUtils;

import androidx.mediarouter.media.MediaRouter;

abstract class DeviceOutput extends AudioOutput {

    public abstract int getDeviceType();

    private final String productName;

    private boolean hdmiConnected;

    protected DeviceOutput(MediaRouter.RouteInfo route, String productName) {
        super(route);
        this.productName = productName;
    }

    @Override
    void activate(AudioManager audioManager) {
        audioManager.setMode(AudioManager.MODE_NORMAL);
        audioManager.setSpeakerphoneOn(false);
        route.select();
    }

    @Override
    public String getDeviceId() {
        return route.getId() + "_" + getDeviceType();
    }

    @Override
    public String getDisplayName() {
        // The product name is shown only when HDMI is also connected and the name is not empty;
        // otherwise the route name is used.
        return hdmiConnected && !TextUtils.isEmpty(productName) ? productName : route.getName();
    }

    public void setHdmiConnected(boolean hdmiConnected) {
        this.hdmiConnected = hdmiConnected;
    }
}
