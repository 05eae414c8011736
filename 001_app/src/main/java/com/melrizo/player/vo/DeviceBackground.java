package com.melrizo.player.vo;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.melrizo.player.util.ScreenUtils;

import java.io.Serializable;

/** The device's background: a colour or an image file (S3 key and bucket), from the Device. */
public class DeviceBackground implements Serializable {
    public String backgroundType;
    public String backgroundColor;
    public String backgroundAWSS3ID;
    public String backgroundBucket;

    public DeviceBackground() {
    }

    /**
     * Copies the four background fields; device must not be null.
     */
    public DeviceBackground(Device device) {
        backgroundType = device.backgroundType;
        backgroundColor = device.backgroundColor;
        backgroundAWSS3ID = device.backgroundAWSS3ID;
        backgroundBucket = device.backgroundBucket;
    }

    public boolean isTransparent() {
        // An exact, case-sensitive match against the enum's server name.
        return BackgroundType.TRANSPARENT.getName().equals(backgroundType);
    }

    public boolean isImage() {
        return BackgroundType.IMAGE.getName().equals(backgroundType);
    }

    /** The colour as a drawable; an empty or unreadable colour gives black. */
    public Drawable getBackgroundColor() {
        Integer color = ScreenUtils.parseColor(backgroundColor);
        return new ColorDrawable(color != null ? color : Color.BLACK);
    }
}
