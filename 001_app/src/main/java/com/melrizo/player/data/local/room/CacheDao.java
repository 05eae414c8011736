package com.melrizo.player.data.local.room;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

/** Reads and writes the cached objects, each found by its id and type. */
@Dao
public interface CacheDao {

    /** The cached object, or null when there is none. */
    @Query("SELECT * FROM cache_object WHERE id = :id AND type = :type LIMIT 1")
    CacheObject findCacheObject(String id, int type);

    /** A newer copy replaces the cached one. */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertCacheObjects(CacheObject[] cacheObjects);
}
