package com.melrizo.player.vo;

/**
 * Space on a storage volume, in bytes.
 */
public class StorageStat {
    /**
     * Both in bytes; nothing here checks they are non-negative.
     */
    public long used;
    public long available;

    public StorageStat(long used, long available) {
        this.used = used;
        this.available = available;
    }
}
