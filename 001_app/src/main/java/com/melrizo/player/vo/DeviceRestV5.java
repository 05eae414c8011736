/*
 * Wraps a versioned device response in a flag, a timestamp and a DeviceRest payload.
 * convertToDevice never returns null: it returns an empty Device unless flag is true and data has
 * a non-empty _id. In that case it also stamps the wrapper's lastUpdatedDate over the payload's
 * own value.
 */
package com.melrizo.player.vo;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

public class DeviceRestV5 {
    @SerializedName("lastUpdatedDate")
    public String lastUpdatedDate;
    @SerializedName("flag")
    public boolean flag;
    @SerializedName("data")
    public DeviceRest data;

    public Device convertToDevice() {
        Device device;
        if (flag && data != null && !TextUtils.isEmpty(data._id)) {
            device = data.convertToDevice();
            device.flag = flag;
            device.lastUpdatedDate = lastUpdatedDate;
        } else {
            device = new Device();
        }

        return device;
    }
}
