/*
 * DeviceOutput for a wired headset; its device type supplies the id suffix that sets it apart on
 * the default route.
 */
package app.backgroundmusic;

import android.media.AudioDeviceInfo;

import androidx.mediarouter.media.MediaRouter;

public class WiredHeadsetOutput extends DeviceOutput {

    protected WiredHeadsetOutput(MediaRouter.RouteInfo route, String productName) {
        super(route, productName);
    }

    @Override
    public int getDeviceType() {
        return AudioDeviceInfo.TYPE_WIRED_HEADSET;
    }
}
