/*
 * parseMillis turns an ISO-8601 instant into epoch milliseconds and gives 0 for text it cannot
 * parse and for null.
 */
package com.melrizo.player.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TimeUtilsTest {
    @Test
    public void parsesIsoInstantAndGivesZeroOtherwise() {
        assertEquals(1714554000000L, TimeUtils.parseMillis("2024-05-01T09:00:00.000Z"));
        assertEquals(0, TimeUtils.parseMillis("9 am"));
        assertEquals(0, TimeUtils.parseMillis(null));
    }
}
