package com.melrizo.player.vo;

/**
 * One entry of the schedule scheduleId: an asset with its recurrence (Assets.rrule, dtstart, range).
 */
public class ScheduleItem extends Assets {
    /**
     * Which schedule the entry came from; the inherited asset fields hold the recurrence.
     */
    public String scheduleId;
}
