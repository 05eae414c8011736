package com.melrizo.player.vo;

/**
 * A sensor/ai trigger: it names an asset or playlist by currentType and id.
 */
public class TriggerRule implements java.io.Serializable {
    /**
     * Which of the two ids and objects applies depends on currentType.
     */
    public String currentType;
    public String currentAssetId;
    public String currentPlaylistId;
    public Assets asset;
    public Playlists playlist;
}
