package com.melrizo.player.vo;

import com.melrizo.player.util.RecurrenceUtils;
import com.melrizo.player.util.TimeUtils;

import java.util.Date;

/**
 * One entry of a schedule: when it recurs (an RRULE with its DTSTART) and the time window of each
 * occurrence (range: start and end date-times; their time of day counts).
 */
public class ScheduleItem {
    public String _id;
    public String scheduleId;
    /** "RRULE:FREQ=...", as RecurrenceUtils reads it. */
    public String rrule;
    /** "DTSTART:yyyyMMddTHHmmssZ"; when missing, the range's start is the first occurrence. */
    public String dtstart;
    public Range range;

    /** True when an occurrence of the rule is on when's day and when is inside its time window. */
    public boolean isActiveAt(long when) {
        if (rrule == null || range == null) return false;
        return RecurrenceUtils.isActiveAt(rrule, startMillis(), when, range);
    }

    private long startMillis() {
        Date start = dtstart != null ? RecurrenceUtils.parseDtStart(dtstart) : null;
        return start != null ? start.getTime() : TimeUtils.parseMillis(range.startDate);
    }
}
