package com.melrizo.player.vo;

import java.util.List;
import java.util.Map;

/** The play-every slides of a display, apart from its regular slides, and their groups by uid. */
public class PlayEveryData {
    /**
     * Raw types: the element and key types are set by whoever builds it.
     */
    public final List dataList;
    public final Map map;

    public PlayEveryData(List dataList, Map map) {
        this.dataList = dataList;
        this.map = map;
    }
}
