package com.melrizo.player.vo;

/**
 * A start and end date-time pair as the server sends it; RecurrenceUtils reads it with
 * TimeUtils.parseMillis.
 */
public class Range implements java.io.Serializable {
    /**
     * Kept as strings; parsing happens in the reader, so no format is checked here.
     */
    public String startDate;
    public String endDate;
}
