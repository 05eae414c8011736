package com.melrizo.player.vo;

import java.util.List;

/**
 * An asset from the server. Kiosk, sensor/ai and split-screen assets name further content that
 * RequestProxy fetches and sets into kioskAsset/kioskPlaylist, the trigger rules and the zones.
 */
public class Assets {
    public String mAppType;
    public String kioskPlayBackType;
    public String currentAssetId;
    public String currentPlaylistId;
    public Assets kioskAsset;
    public Playlists kioskPlaylist;
    public List<TriggerRule> triggerRules;
    public List<Zone> screenZones;
}
