/*
 * Stores assets and playlists as JSON rows and reads them back. fromAsset and fromPlaylist pass
 * the object to of, which keys it by its _id and type code, serializes it with Gson and stamps the
 * write time. toAsset and toPlaylist parse the stored JSON into the requested class.
 */
package com.melrizo.player.data.local.room;

import androidx.annotation.NonNull;
import androidx.room.Entity;

import com.google.gson.Gson;
import com.melrizo.player.vo.Assets;
import com.melrizo.player.vo.Playlists;

/**
 * One cached object: an asset (type 2) or a playlist (type 3) as the server gave it, in JSON.
 */
@Entity(tableName = "cache_object", primaryKeys = {"id", "type"})
public class CacheObject {
    // Because the key is id plus type, an asset and a playlist that share an id occupy separate
    // rows.
    public static final int TYPE_ASSET = 2;
    public static final int TYPE_PLAYLIST = 3;

    @NonNull
    public String id = "";
    public int type;
    public String json;
    public long updatedAt;

    private static CacheObject of(String id, int type, Object value) {
        CacheObject cacheObject = new CacheObject();
        cacheObject.id = id;
        cacheObject.type = type;
        cacheObject.json = new Gson().toJson(value);
        cacheObject.updatedAt = System.currentTimeMillis();
        return cacheObject;
    }

    public static CacheObject fromAsset(Assets asset) {
        return of(asset._id, TYPE_ASSET, asset);
    }

    public static CacheObject fromPlaylist(Playlists playlist) {
        return of(playlist._id, TYPE_PLAYLIST, playlist);
    }

    public Assets toAsset() {
        return new Gson().fromJson(json, Assets.class);
    }

    public Playlists toPlaylist() {
        return new Gson().fromJson(json, Playlists.class);
    }
}
