package com.melrizo.player.vo;

import java.io.Serializable;
import java.util.List;

/** A playlist's targeting for one of its items, found by the item's uid. */
public class PlaylistMetaData implements Serializable {
    /**
     * Options.findMetaData matches it exactly, case included, against the item's uid.
     */
    public String uid;
    public ApplyToData applyToData;
    public List<String> targetTags;
}
