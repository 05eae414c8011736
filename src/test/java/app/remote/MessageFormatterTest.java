/*
 * Checks that MessageFormatter fills %s markers in order, appends leftover arguments as a list,
 * and copes with an argument whose toString throws.
 */
package app.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MessageFormatterTest {
    @Test
    public void fillsMarkersAndAppendsSurplusArguments() {
        // The 1 fills the single marker, and 2 and null are left over.
        assertEquals("a 1 b [2, null]", MessageFormatter.format("a %s b", 1, 2, null));
        Object broken = new Object() {
            @Override
            public String toString() {
                throw new IllegalStateException();
            }
        };
        assertTrue(MessageFormatter.format("%s", broken).endsWith(" threw java.lang.IllegalStateException>"));
    }
}
