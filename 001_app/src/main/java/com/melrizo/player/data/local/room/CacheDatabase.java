package com.melrizo.player.data.local.room;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

/**
 * The app's cache of content the server gave (assets and playlists of kiosk players, as JSON), so a
 * kiosk player still shows its content when the server can't be reached.
 */
@Database(entities = {CacheObject.class}, version = 1, exportSchema = false)
public abstract class CacheDatabase extends RoomDatabase {

    public abstract CacheDao cacheDao();

    public static CacheDatabase create(Context context) {
        // When the version changes with no migration, Room drops the tables and the cache starts
        // empty.
        return Room.databaseBuilder(context, CacheDatabase.class, "cache.db")
                .fallbackToDestructiveMigration()
                .build();
    }
}
