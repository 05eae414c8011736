/*
 * Builds a serializable summary of a device from a DeviceRequest and a Device through the static
 * factory fromDevice. The UUID comes from the request and the other identity fields come from the
 * device. A nested FeatureInfoUtils holds four feature settings. When the device has no name,
 * fromDevice picks a fallback Bluetooth name from boolean resources of the running App.
 */
package com.melrizo.player.vo;

import app.wiring.BoolIds;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import com.melrizo.player.App;

import java.io.Serializable;

public class DeviceInfoUtils implements Serializable {
    public String _id;
    public String uuid;
    public String accountId;
    public String pairingCode;
    public String localAppVersion;
    public String bluetoothName;
    public boolean accountStatus;
    public FeatureInfoUtils feature;

    /**
     * Both arguments are read without null checks, so neither may be null.
     */
    public static DeviceInfoUtils fromDevice(DeviceRequest deviceRequest, Device device) {
        DeviceInfoUtils deviceInfo = new DeviceInfoUtils();
        deviceInfo._id = device._id;
        deviceInfo.uuid = deviceRequest.UUID;
        deviceInfo.accountId = device.accountId;
        deviceInfo.pairingCode = device.pairingCode;
        deviceInfo.localAppVersion = device.localAppVersion;
        deviceInfo.accountStatus = device.accountStatus;

        // The feature object is always created, so callers never see a null feature. When
        // device.feature is null, its fields keep the Java defaults of false and 0.
        FeatureInfoUtils featureInfoUtils = new FeatureInfoUtils();
        if (device.feature != null) {
            featureInfoUtils.remoteControl = device.feature.remoteControl;
            featureInfoUtils.enableWifiFallback = device.feature.enableWifiFallback;
            featureInfoUtils.wifiFallbackRetryInterval = device.feature.wifiFallbackRetryInterval;
            featureInfoUtils.wifiFallbackMaxRetryDay = device.feature.wifiFallbackMaxRetryDay;
        }
        deviceInfo.feature = featureInfoUtils;
        String bluetoothName = device.deviceName;
        // TextUtils.isEmpty treats null and "" alike, so either one triggers the fallback.
        if (TextUtils.isEmpty(bluetoothName)) {
            Context context = App.getInstance();
            Resources resources = context.getResources();
            // The flavor flags are checked in order, so if both resources are true,
            // "Android_Player" wins. If neither is true, the name becomes "MelriZo_Player".
            if (resources.getBoolean(BoolIds.androidPlayerFlavor)) {
                bluetoothName = "Android_Player";
            } else if (resources.getBoolean(BoolIds.optiKioskFlavor)) {
                bluetoothName = "OptiKiosk";
            } else {
                bluetoothName = "MelriZo_Player";
            }
        }
        deviceInfo.bluetoothName = bluetoothName;
        return deviceInfo;
    }

    @Override
    public String toString() {
        // bluetoothName is not included in this text.
        return "DeviceInfoUtils{" +
                "_id='" + _id + '\'' +
                ", uuid='" + uuid + '\'' +
                ", accountId='" + accountId + '\'' +
                ", pairingCode='" + pairingCode + '\'' +
                ", localAppVersion='" + localAppVersion + '\'' +
                ", accountStatus=" + accountStatus +
                ", feature=" + feature +
                '}';
    }

    public static class FeatureInfoUtils implements Serializable {
        public boolean remoteControl;
        public boolean enableWifiFallback;
        public int wifiFallbackRetryInterval;
        public int wifiFallbackMaxRetryDay;

        @Override
        public String toString() {
            // Only remoteControl is printed, so the Wi-Fi fallback values do not appear in logs.
            return "FeatureInfoUtils{" +
                    "remoteControl=" + remoteControl +
                    '}';
        }
    }
}
