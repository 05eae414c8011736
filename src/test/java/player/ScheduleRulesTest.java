/*
 * Checks that a daily recurring schedule item counts as playing only inside its two-hour window
 * and within its 60 occurrences. The test changes the JVM-wide default time zone and sets it back
 * after each test.
 */
package player;

import static org.junit.Assert.assertEquals;

import com.melrizo.player.util.RecurrenceUtils;
import com.melrizo.player.util.TimeUtils;
import com.melrizo.player.vo.Device;
import com.melrizo.player.vo.Range;
import com.melrizo.player.vo.ScheduleItem;

import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;

/** J33: a schedule item plays inside its recurring window and not outside it. */
public class ScheduleRulesTest {
    /**
     * Saved before any test changes the process-wide default, so restore() can put it back and
     * other tests are not affected.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restore() {
        TimeZone.setDefault(zone);
    }

    @Test
    public void activeItemPlaysAndOneOutsideItsWindowDoesNot() {
        // Pinning the default zone keeps the window checks independent of the zone of the machine
        // running the test.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        ScheduleItem item = new ScheduleItem();
        item.rrule = "RRULE:FREQ=DAILY;COUNT=60";
        item.dtstart = "DTSTART:20240501T090000Z";
        item.range = new Range();
        item.range.startDate = "2024-05-01T09:00:00.000Z";
        item.range.endDate = "2024-05-01T11:00:00.000Z";
        List<ScheduleItem> items = Collections.singletonList(item);
        Device device = new Device();
        device.currentType = "schedule";

        // June 10 is 40 days after May 1, the 41st daily occurrence, which is within COUNT=60, and
        // 10:30 lies inside 09:00 to 11:00.
        assertEquals(PlaybackController.CONTENT_PLAY, PlaybackController.chooseContentType(device, true, items,
                TimeUtils.parseMillis("2024-06-10T10:30:00.000Z")));
        // Same day, but 12:30 is after the window closes at 11:00.
        assertEquals(PlaybackController.CONTENT_NO_SCHEDULE, PlaybackController.chooseContentType(device, true, items,
                TimeUtils.parseMillis("2024-06-10T12:30:00.000Z")));
        // August 10 is 101 days after May 1, past the 60th and last occurrence on June 29.
        assertEquals(PlaybackController.CONTENT_NO_SCHEDULE, PlaybackController.chooseContentType(device, true, items,
                TimeUtils.parseMillis("2024-08-10T10:30:00.000Z")));
        // DTSTART's Z is UTC in any device zone.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        // Both sides are epoch millis, so a parse that read the timestamp in local time would be
        // off by New York's offset.
        assertEquals(TimeUtils.parseMillis("2024-05-01T09:00:00.000Z"), RecurrenceUtils.parseDtStart(item.dtstart).getTime());
    }
}
