package com.melrizo.player.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One display's content: an asset or a playlist (currentType "asset"/"playlist"), the device it
 * plays on and the screen size.
 */
public class DisplayData implements Serializable {
    public String currentType;
    public String currentAssetId;
    public String currentPlaylistId;
    public Assets asset;
    public Playlists playlist;
    public DeviceData deviceData;
    public Size size;
    public Size percentSize;
    /** The kiosk player this display shows content for, or null. */
    public KioskPlayer kioskPlayer;
    /** The interactive kiosk whose content this display plays, or null. */
    public KioskAsset kioskAsset;
    public String scale;
    /** Page time of documents (PDF), in milliseconds; 0 uses the asset's duration. */
    public long documentDuration;
    public boolean isSupportAudio;
    public boolean isSupportBackgroundMusic;
    public boolean isSupportBackground;
    /**
     * Play-every slides are on by default; isSupportPlayEvery just reads this field.
     */
    public boolean supportPlayEvery = true;

    public boolean isSplitScreen() {
        // Only an asset can be a split screen; a playlist, or an asset type with no asset loaded,
        // never is.
        return "asset".equalsIgnoreCase(currentType) && asset != null && asset.isSplitScreen();
    }

    public boolean isPlaylist() {
        // Type names compare without case, so "Playlist" counts too.
        return "playlist".equalsIgnoreCase(currentType);
    }

    /** A playlist's background audio options; null for an asset or a playlist without options. */
    public Options getBackgroundMusic() {
        return isPlaylist() && playlist != null ? playlist.options : null;
    }

    /** Playlist background music is paused while slides play their own sound, so it is checked
     * on each slide change. */
    public boolean needCheckPlayPauseBgMusic() {
        // No check is needed when there is no playlist music option or the display does not
        // support audio.
        return getBackgroundMusic() != null && isSupportAudio;
    }

    public boolean isSupportPlayEvery() {
        return supportPlayEvery;
    }

    /** The names of the files the current asset or playlist needs in storage. */
    public List<String> getFileUsingList() {
        // Always a new list, empty when the type is neither or its asset or playlist is missing.
        // Names may repeat when playlist items share a file.
        List<String> files = new ArrayList<>();
        if ("asset".equalsIgnoreCase(currentType) && asset != null) {
            files.addAll(asset.getFileUsingList());
        } else if (isPlaylist() && playlist != null && playlist.assets != null) {
            for (Assets item : playlist.assets) {
                // Null entries in the playlist are skipped.
                if (item != null) files.addAll(item.getFileUsingList());
            }
        }
        return files;
    }
}
