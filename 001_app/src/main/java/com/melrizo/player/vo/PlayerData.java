package com.melrizo.player.vo;

/**
 * What the main screen is told to show: the content type ("asset", "playlist", "schedule") and
 * the asset or playlist it names.
 */
public class PlayerData {
    public String currentType;
    public Assets asset;
    public Playlists playlist;

    /**
     * Leaves every field null, for callers that fill them afterwards.
     */
    public PlayerData() {
    }

    public PlayerData(String currentType, Assets asset, Playlists playlist) {
        this.currentType = currentType;
        this.asset = asset;
        this.playlist = playlist;
    }
}
