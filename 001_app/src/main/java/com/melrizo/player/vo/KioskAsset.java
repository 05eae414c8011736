/*
 * Adds kiosk overlay settings to MeteorSource. clear resets them, copy pulls them from another
 * instance, and isKioskChange compares a subset of them to decide whether something changed.
 * getBlinkingRate and getKioskTouchScreenIconId derive the values that are actually used, with
 * floors and fallbacks.
 */
package com.melrizo.player.vo;

import android.text.TextUtils;

import java.io.Serializable;

public class KioskAsset extends MeteorSource implements Serializable {
    /**
     * Added on top of the blinking interval in getBlinkingRate.
     */
    public static final int BLINK_ANI = 500;

    public String kioskPlayBackType;
    public String kioskUrl;
    public int kioskTimeout;
    public boolean kioskPreloadUrl;
    public boolean kioskShowTouchIcon;
    public String kioskTouchScreenIcon;
    public int kioskTouchScreenIconSize;
    public String kioskTouchIconLocation;
    public int kioskTouchScreenBlinkingRate;
    public String kioskTouchScreenIconDefault;
    public String returnedUrl;
    public String kioskBucket;
    public int viewWidth;
    public int viewHeight;
    public NavigationConfig navigationConfig;

    /**
     * Treats null and "" as equal, and otherwise compares with equals. For example, null vs ""
     * gives false, "a" vs null gives true, and "a" vs "b" gives true.
     */
    private boolean isTextChange(String s1, String s2) {
        return (TextUtils.isEmpty(s1) && !TextUtils.isEmpty(s2)) ||
                (!TextUtils.isEmpty(s1) && TextUtils.isEmpty(s2)) ||
                (!TextUtils.isEmpty(s1) && !s1.equals(s2));
    }

    /**
     * Resets only the kiosk fields declared here. Fields inherited from MeteorSource are left
     * untouched.
     */
    public void clear() {
        kioskPlayBackType = null;
        kioskUrl = null;
        kioskTimeout = 0;
        kioskPreloadUrl = false;
        kioskShowTouchIcon = false;
        kioskTouchScreenIcon = null;
        kioskTouchScreenIconSize = 0;
        kioskTouchIconLocation = null;
        kioskTouchScreenBlinkingRate = 0;
        kioskTouchScreenIconDefault = null;
        returnedUrl = null;
        kioskBucket = null;
        viewWidth = 0;
        viewHeight = 0;
        navigationConfig = null;
    }

    /**
     * asset must be non-null. navigationConfig is shared by reference, not duplicated.
     */
    public void copy(KioskAsset asset) {
        kioskPlayBackType = asset.kioskPlayBackType;
        kioskUrl = asset.kioskUrl;
        kioskTimeout = asset.kioskTimeout;
        kioskPreloadUrl = asset.kioskPreloadUrl;
        kioskShowTouchIcon = asset.kioskShowTouchIcon;
        kioskTouchScreenIcon = asset.kioskTouchScreenIcon;
        kioskTouchScreenIconSize = asset.kioskTouchScreenIconSize;
        kioskTouchIconLocation = asset.kioskTouchIconLocation;
        kioskTouchScreenBlinkingRate = asset.kioskTouchScreenBlinkingRate;
        kioskTouchScreenIconDefault = asset.kioskTouchScreenIconDefault;
        returnedUrl = asset.returnedUrl;
        kioskBucket = asset.kioskBucket;
        viewWidth = asset.viewWidth;
        viewHeight = asset.viewHeight;
        navigationConfig = asset.navigationConfig;
    }

    /**
     * The interval is raised to at least 1000 and then BLINK_ANI is added. For example, 0 becomes
     * 1000 and then 1500, and 2000 becomes 2500.
     */
    public int getBlinkingRate() {
        int blinkingRate = kioskTouchScreenBlinkingRate;
        if (blinkingRate < 1000) blinkingRate = 1000;
        blinkingRate += BLINK_ANI;
        return blinkingRate;
    }

    /**
     * Differences only in kioskPlayBackType, kioskTouchScreenIconDefault, kioskBucket, view size
     * or navigationConfig are not detected. kioskAsset must be non-null.
     */
    public boolean isKioskChange(KioskAsset kioskAsset) {
        boolean kioskUrlChg = isTextChange(kioskUrl, kioskAsset.kioskUrl);
        boolean kioskTimeoutChg = kioskTimeout != kioskAsset.kioskTimeout;
        boolean kioskPreloadUrlChg = kioskPreloadUrl != kioskAsset.kioskPreloadUrl;
        boolean kioskShowTouchIconChg = kioskShowTouchIcon != kioskAsset.kioskShowTouchIcon;
        boolean kioskTouchScreenIconChg = isTextChange(kioskTouchScreenIcon, kioskAsset.kioskTouchScreenIcon);
        boolean kioskTouchScreenIconSizeChg = kioskTouchScreenIconSize != kioskAsset.kioskTouchScreenIconSize;
        boolean kioskTouchIconLocationChg = isTextChange(kioskTouchIconLocation, kioskAsset.kioskTouchIconLocation);
        boolean kioskTouchScreenBlinkingRateChg = kioskTouchScreenBlinkingRate != kioskAsset.kioskTouchScreenBlinkingRate;
        boolean returnedUrlChg = isTextChange(returnedUrl, kioskAsset.returnedUrl);
        return kioskUrlChg || kioskTimeoutChg || kioskPreloadUrlChg ||
                kioskShowTouchIconChg || kioskTouchScreenIconChg || kioskTouchScreenIconSizeChg ||
                kioskTouchIconLocationChg || kioskTouchScreenBlinkingRateChg || returnedUrlChg;
    }

    /**
     * A null or empty icon falls back to the default icon id.
     */
    public String getKioskTouchScreenIconId() {
        return TextUtils.isEmpty(kioskTouchScreenIcon) ? kioskTouchScreenIconDefault : kioskTouchScreenIcon;
    }

    /**
     * Only the URL decides this; every other kiosk field is ignored.
     */
    public boolean isHaveKiosk() {
        return !TextUtils.isEmpty(kioskUrl);
    }

    @Override
    public String toString() {
        return "KioskAsset{" +
                "kioskPlayBackType='" + kioskPlayBackType + '\'' +
                ", kioskUrl='" + kioskUrl + '\'' +
                ", kioskTimeout=" + kioskTimeout +
                ", kioskPreloadUrl=" + kioskPreloadUrl +
                ", kioskShowTouchIcon=" + kioskShowTouchIcon +
                ", kioskTouchScreenIcon='" + kioskTouchScreenIcon + '\'' +
                ", kioskTouchScreenIconSize=" + kioskTouchScreenIconSize +
                ", kioskTouchIconLocation='" + kioskTouchIconLocation + '\'' +
                ", kioskTouchScreenBlinkingRate=" + kioskTouchScreenBlinkingRate +
                ", kioskTouchScreenIconDefault='" + kioskTouchScreenIconDefault + '\'' +
                ", returnedUrl='" + returnedUrl + '\'' +
                '}';
    }
}
