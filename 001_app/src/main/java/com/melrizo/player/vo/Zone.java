package com.melrizo.player.vo;

/**
 * A split-screen zone: it names an asset or playlist by currentType and id.
 */
public class Zone implements java.io.Serializable {
    public String currentType;
    public String currentAssetId;
    public String currentPlaylistId;
    public Assets asset;
    public Playlists playlist;
}
