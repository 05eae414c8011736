package com.melrizo.player.vo;

import java.util.List;

public class Playlists {
    public List<Assets> assets;
}
