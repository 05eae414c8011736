package com.melrizo.player.vo;

import android.text.TextUtils;

/**
 * The identity and pairing part of a device (DeviceRest.convertToDeviceRequest).
 */
public class DeviceRequest {
    public String _id;
    public String secret;
    public String UUID;
    public String pairingCode;
    public String autoPairingUrl;
    public String accountId;

    /** Same rule as DeviceRest.isPaired: a non-empty accountId. */
    public boolean isPaired() {
        return !TextUtils.isEmpty(accountId);
    }
}
