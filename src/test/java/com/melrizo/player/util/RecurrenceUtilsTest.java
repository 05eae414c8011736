/*
 * Tests RecurrenceUtils.isActiveAt, which decides whether an RRULE starting at a given instant
 * covers a moment, using the Range's start and end as a time-of-day window. It also tests
 * isNowBetween and parseDtStart. The default zone is pinned to UTC before each test and restored
 * afterwards, because the day and time-of-day checks follow the default zone and every instant
 * here is written in UTC.
 */
package com.melrizo.player.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.melrizo.player.vo.Range;
import java.util.TimeZone;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class RecurrenceUtilsTest {
    private TimeZone savedZone;

    @Before
    public void utc() {
        savedZone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
    }

    @After
    public void restore() {
        TimeZone.setDefault(savedZone);
    }

    private static Range range(String from, String to) {
        Range r = new Range();
        r.startDate = from;
        r.endDate = to;
        return r;
    }

    private static long at(String iso) {
        return TimeUtils.parseMillis(iso);
    }

    @Test
    public void finiteRuleIsActiveOnInstanceDayInsideTimeOfDay() {
        // COUNT=5 from May 1 08:00 gives instances on May 1 to 5. May 3 10:00 falls inside 09:00
        // to 11:00, 12:00 falls outside it, and May 9 comes after the fifth instance.
        Range nineToEleven = range("2024-05-01T09:00:00.000Z", "2024-05-01T11:00:00.000Z");
        long dtstart = at("2024-05-01T08:00:00.000Z");
        String rule = "RRULE:FREQ=DAILY;COUNT=5";
        assertTrue(RecurrenceUtils.isActiveAt(rule, dtstart, at("2024-05-03T10:00:00.000Z"), nineToEleven));
        assertFalse(RecurrenceUtils.isActiveAt(rule, dtstart, at("2024-05-03T12:00:00.000Z"), nineToEleven));
        assertFalse(RecurrenceUtils.isActiveAt(rule, dtstart, at("2024-05-09T10:00:00.000Z"), nineToEleven));
    }

    @Test
    public void infiniteRuleChecksTheDayItself() {
        Range nineToEleven = range("2024-05-01T09:00:00.000Z", "2024-05-01T11:00:00.000Z");
        // With no COUNT, a start at epoch 0 still admits any later day, so only the 10:30 time of
        // day decides.
        assertTrue(RecurrenceUtils.isActiveAt("RRULE:FREQ=DAILY", 0, at("2024-06-10T10:30:00.000Z"), nineToEleven));
    }

    @Test
    public void oneShotDailyRuleUsesTheRangeInstants() {
        // With COUNT=1 the range itself bounds activity. May 2 08:00 lies between May 1 09:00 and
        // May 2 09:00, and May 3 lies past the end.
        Range range = range("2024-05-01T09:00:00.000Z", "2024-05-02T09:00:00.000Z");
        String rule = "RRULE:FREQ=DAILY;COUNT=1";
        assertTrue(RecurrenceUtils.isActiveAt(rule, 0, at("2024-05-02T08:00:00.000Z"), range));
        assertFalse(RecurrenceUtils.isActiveAt(rule, 0, at("2024-05-03T08:00:00.000Z"), range));
    }

    @Test
    public void timeOfDayWindowAndDtStart() {
        // 24:00 rolls over to the next midnight, so this window holds the whole day.
        assertTrue(RecurrenceUtils.isNowBetween("00:00", "24:00"));
        // A start later than the end gives false at whatever time the test runs, so the window
        // does not wrap past midnight.
        assertFalse(RecurrenceUtils.isNowBetween("10:00", "09:00"));
        // The basic form after the DTSTART: prefix, 20240501T083000Z, is May 1 08:30 UTC.
        assertEquals(at("2024-05-01T08:30:00.000Z"),
                RecurrenceUtils.parseDtStart("DTSTART:20240501T083000Z").getTime());
    }
}
