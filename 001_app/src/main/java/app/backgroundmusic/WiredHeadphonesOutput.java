/*
 * DeviceOutput for wired headphones; its device type supplies the id suffix that tells it apart on
 * the default route.
 */
package app.backgroundmusic;

import android.media.AudioDeviceInfo;

import androidx.mediarouter.media.MediaRouter;

public class WiredHeadphonesOutput extends DeviceOutput {

    protected WiredHeadphonesOutput(MediaRouter.RouteInfo route, String productName) {
        super(route, productName);
    }

    @Override
    public int getDeviceType() {
        return AudioDeviceInfo.TYPE_WIRED_HEADPHONES;
    }
}
