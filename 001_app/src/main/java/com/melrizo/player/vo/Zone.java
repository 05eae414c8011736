package com.melrizo.player.vo;

/**
 * A split-screen zone: it names an asset or playlist by currentType and id, and takes the part of
 * the split screen given in percent (x, y from the top left, width, height).
 */
public class Zone implements java.io.Serializable {
    public String name;
    public String currentType;
    public String currentAssetId;
    public String currentPlaylistId;
    public Assets asset;
    public Playlists playlist;
    public float x;
    public float y;
    public float width;
    public float height;

    /** The zone's display: its asset or playlist on the split screen's device, sized as the zone. */
    public DisplayData getDisplayData(DeviceData deviceData) {
        // A new DisplayData on each call; it holds the same asset and playlist objects as the
        // zone.
        DisplayData displayData = new DisplayData();
        displayData.currentType = currentType;
        displayData.currentAssetId = currentAssetId;
        displayData.currentPlaylistId = currentPlaylistId;
        displayData.asset = asset;
        displayData.playlist = playlist;
        displayData.deviceData = deviceData;
        // Only the percent size is set; the pixel size and other display flags keep their
        // defaults.
        displayData.percentSize = new Size(width, height);
        return displayData;
    }
}
