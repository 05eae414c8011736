package com.melrizo.player.vo;

/**
 * Holds a date as one epoch-millis value.
 */
public class CurrentSelectionDate {
    /** Epoch millis, as TimeUtils.parseMillis gives it. */
    public long date;
}
