/*
 * DeviceOutput for a USB headset; its device type supplies the id suffix.
 */
package app.backgroundmusic;

import android.media.AudioDeviceInfo;

import androidx.mediarouter.media.MediaRouter;

public class UsbHeadsetOutput extends DeviceOutput {

    protected UsbHeadsetOutput(MediaRouter.RouteInfo route, String productName) {
        super(route, productName);
    }

    @Override
    public int getDeviceType() {
        return AudioDeviceInfo.TYPE_USB_HEADSET;
    }
}
