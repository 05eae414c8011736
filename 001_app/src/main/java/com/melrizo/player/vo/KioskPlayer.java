/*
 * Describes one kiosk target, which is an asset, a playlist or a link. getDisplayData turns an
 * asset or a playlist into full-screen DisplayData. The is* predicates sort targets into intents,
 * web links and platform content. bindData merges a session id and styling from another player.
 * getId and getFragmentTag give a stable identity string for each target.
 */
package com.melrizo.player.vo;

import com.melrizo.player.util.DeviceUtils;

import java.io.Serializable;

public class KioskPlayer implements Serializable {

    public String type;
    public String id;
    public String url;
    public float duration;
    public String fileType;
    public boolean preload;
    public String sid;
    public Assets asset;
    public Playlists playlist;
    public String iconPos;
    public String style;
    public String iconBackgroundColorType;
    public String iconBackgroundColor;
    public String fontSizeType;
    public float fontSize;
    public Boolean inPageNav;
    public String backgroundColor;
    public String appType;
    /**
     * A -1 start value means no opacity was set until bindData copies one in.
     */
    public float opacity = -1;

    public String scale;
    public float documentDuration;

    /**
     * Returns null for links, for other types, and when the matching asset or playlist is missing.
     * Only the asset path sets scale and converts documentDuration from seconds to milliseconds,
     * truncating: 2.5 becomes 2500 and 0.0004 becomes 0.
     */
    public DisplayData getDisplayData(DeviceData deviceData) {
        DisplayData displayData = null;
        if ("asset".equals(type) && asset != null) {
            displayData = createDisplayData(deviceData);
            displayData.currentType = type;
            displayData.currentAssetId = id;
            displayData.asset = asset;
            displayData.scale = scale;
            displayData.documentDuration = (long) (documentDuration * 1000f);
            displayData.kioskPlayer = this;
        } else if ("playlist".equals(type) && playlist != null) {
            displayData = createDisplayData(deviceData);
            displayData.currentType = type;
            displayData.currentPlaylistId = id;
            displayData.playlist = playlist;
            displayData.kioskPlayer = this;
        }
        return displayData;
    }

    /**
     * Each result fills 100% by 100% of the current screen size with audio enabled, and with the
     * background and background music turned off.
     */
    private DisplayData createDisplayData(DeviceData deviceData) {
        DisplayData displayData = new DisplayData();

        displayData.deviceData = deviceData;
        displayData.isSupportAudio = true;
        displayData.percentSize = new Size(100f, 100f);
        displayData.size = DeviceUtils.getScreenSize();
        displayData.isSupportBackgroundMusic = false;
        displayData.isSupportBackground = false;
        return displayData;
    }

    public boolean isLink() {
        return "link".equals(type) && url != null;
    }

    public boolean isMelrizoContent() {
        return id != null && ("asset".equals(type) || "playlist".equals(type));
    }

    /**
     * Content whose fileType is "web" and whose appType equals the name of AppType.WEBSITE is
     * excluded.
     */
    public boolean isMelrizoApp() {
        return isMelrizoContent() && !("web".equals(fileType) && AppType.WEBSITE.getName().equals(appType));
    }

    /**
     * isIntent and isWebLink split links by the "intent:" prefix, so no link is both.
     */
    public boolean isIntent(){
        return isLink() && url.startsWith("intent:");
    }

    public boolean isWebLink() {
        return isLink() && !url.startsWith("intent:");
    }

    /**
     * True for platform content or web links. False for intents and for links without a URL.
     */
    public boolean isContent() {
        return isMelrizoContent() || isWebLink();
    }

    /**
     * A null argument leaves the matching fields unchanged. From kioskPlayer, only the duration
     * and styling are copied; type, id, url, asset and playlist stay as they are.
     */
    public void bindData(String sid, KioskPlayer kioskPlayer) {
        if (sid != null) {
            this.sid = sid;
        }

        if (kioskPlayer != null) {
            this.duration = kioskPlayer.duration;

            this.iconPos = kioskPlayer.iconPos;
            this.style = kioskPlayer.style;
            this.iconBackgroundColorType = kioskPlayer.iconBackgroundColorType;
            this.iconBackgroundColor = kioskPlayer.iconBackgroundColor;
            this.fontSizeType = kioskPlayer.fontSizeType;
            this.fontSize = kioskPlayer.fontSize;
            this.inPageNav = kioskPlayer.inPageNav;
            this.backgroundColor = kioskPlayer.backgroundColor;
            this.opacity = kioskPlayer.opacity;
        }
    }

    public void bindData(String sid) {
        bindData(sid, null);
    }

    public void bindData(KioskPlayer kioskPlayer) {
        bindData(null, kioskPlayer);
    }

    public String getId() {
        // links without an id are identified by their url
        return id == null && isLink() ? url : id;
    }

    /**
     * For example, sid "s1" with id "a9" gives "s1_a9". A link without an id uses its URL instead.
     * If either part is missing, the result is null.
     */
    public String getFragmentTag() {
        String fragmentTag = null;
        if (sid != null && getId() != null) {
            fragmentTag = sid + "_" + getId();
        }
        return fragmentTag;
    }

    public boolean isShowNavigation() {
        // A null inPageNav counts as false.
        return inPageNav != null && inPageNav;
    }

    @Override
    public String toString() {
        return "KioskPlayer{" +
                "id='" + id + '\'' +
                ", sid='" + sid + '\'' +
                '}';
    }
}
