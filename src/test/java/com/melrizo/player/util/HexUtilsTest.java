/*
 * parseHex accepts mixed case with spaces or colons between bytes, toHex prints upper case
 * separated by spaces, and toHexRange prints an end-exclusive slice.
 */
package com.melrizo.player.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class HexUtilsTest {
    @Test
    public void parseAndFormatRoundTrip() {
        byte[] bytes = HexUtils.parseHex("00 81 0a:FF");
        assertArrayEquals(new byte[] {0x00, (byte) 0x81, 0x0A, (byte) 0xFF}, bytes);
        assertEquals("00 81 0A FF", HexUtils.toHex(bytes));
        // Indices 1 up to 3, excluding 3, give the two bytes 0x81 and 0x0A.
        assertEquals("81 0A", HexUtils.toHexRange(bytes, 1, 3));
    }
}
