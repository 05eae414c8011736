package com.melrizo.player.vo;

import java.util.List;

/**
 * The background music playlist of an asset.
 */
public class BackgroundMusicAsset {
    public String assetId;
    public String lastUpdated;
    /**
     * The songs as the server lists them, each with a path and metadata.
     */
    public List<Item> songs;

    public static class Item {
        public String path;
        public ItemMeta metadata;
    }

    public static class ItemMeta {
        /** Length in seconds; 0 when unknown. */
        public double length;
    }
}
