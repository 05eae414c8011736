package com.melrizo.player.vo;

/**
 * Player data for standalone mode: the slides come from the SD card, not from the server.
 */
public class DisplayStandaloneData extends PlayerData {
    public DisplayStandaloneData() {
        // No asset or playlist: standalone content is read from the card instead.
        super("standalone", null, null);
    }
}
