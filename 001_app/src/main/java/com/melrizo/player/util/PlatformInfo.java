package com.melrizo.player.util;

import android.os.Build;

/**
 * The platform the player runs on: Amazon's Fire OS or plain Android.
 */
public class PlatformInfo {

    public enum Platform {
        ANDROID, FIRE_OS
    }

    public Platform getPlatform() {
        // Fire OS is told by the manufacturer name alone, ignoring case.
        return "Amazon".equalsIgnoreCase(Build.MANUFACTURER) ? Platform.FIRE_OS : Platform.ANDROID;
    }
}
