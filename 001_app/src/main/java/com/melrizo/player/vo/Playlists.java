package com.melrizo.player.vo;

import java.io.Serializable;
import java.util.List;

/** A playlist: its assets in play order, its options and the device tags it targets. */
public class Playlists implements Serializable {
    public String _id;
    public String name;
    /**
     * List order is play order; null is allowed and counts as no files.
     */
    public List<Assets> assets;
    public Options options;
    public List<String> targetTags;
}
