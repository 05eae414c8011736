package recurrence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.dmfs.rfc5545.DateTime;
import org.dmfs.rfc5545.iterable.InstanceIterator;
import org.dmfs.rfc5545.recur.RecurrenceRule;
import org.junit.Test;

public class RecurrenceSourcesTest {
    private static final long DAY = 24L * 3600 * 1000;

    @Test
    public void ruleSourceIteratesEachInstance() throws Exception {
        DateTime start = DateTime.parse("20240501T080000Z");
        InstanceIterator it = new RecurrenceRuleSource(new RecurrenceRule("FREQ=DAILY;COUNT=3")).iterator(start);
        for (int i = 0; i < 3; i++) {
            assertTrue(it.hasNext());
            assertEquals(start.getTimestamp() + i * DAY, it.next());
        }
        assertFalse(it.hasNext());
    }

    @Test
    public void emptySourceHasNoInstances() {
        assertFalse(EmptyRecurrenceSource.INSTANCE.iterator(new DateTime(0L)).hasNext());
    }
}
