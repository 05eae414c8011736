/*
 * Tests ComManager against the SerialPort test double, which records the bytes written under each
 * port name. clear() empties that record before each test so one test's writes cannot show up in
 * another's assertions. connect takes a connection, a list of command lines and a callback for the
 * response string. The tests check the bytes sent and the responses received, and that isConnected
 * follows setExternalComData and release.
 */
package com.melrizo.player.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import com.melrizo.player.vo.ComConnection;
import com.melrizo.player.vo.ComData;
import com.melrizo.player.vo.CommandExecution;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import serialport.SerialPort;

@RunWith(RobolectricTestRunner.class)
public class ComManagerTest {
    private final ComManager manager = new ComManager(RuntimeEnvironment.getApplication());
    private final List<String> responses = new ArrayList<>();

    @Before
    public void clear() {
        // Without this, bytes from an earlier test on COM1 would stay in the recorded output.
        SerialPort.clearSent();
    }

    private static ComConnection port(String name) {
        ComConnection connection = new ComConnection();
        connection.friendlyName = name;
        return connection;
    }

    @Test
    public void sendsEachLineOnThePortAndAnswersOk() {
        // The first line holds hex bytes and the second plain text; both go to COM1 in order, and
        // the callback receives one OK for the whole list.
        manager.connect(port("COM1"), Arrays.asList("AA 01 ff", "PWR ON"), responses::add);

        byte[] text = "PWR ON".getBytes(StandardCharsets.UTF_8);
        // 3 bytes from "AA 01 ff" plus 6 UTF-8 bytes of "PWR ON" gives 9; the hex text in lower
        // case still parses to 0xFF.
        byte[] expected = new byte[3 + text.length];
        expected[0] = (byte) 0xAA;
        expected[1] = 0x01;
        expected[2] = (byte) 0xFF;
        System.arraycopy(text, 0, expected, 3, text.length);
        assertArrayEquals(expected, SerialPort.sent("COM1"));
        assertEquals(Arrays.asList(CommandExecution.RESPONSE_OK), responses);
    }

    @Test
    public void aPortThatCannotOpenAnswersError() {
        // A port with an empty name cannot be opened, so the callback gets a single
        // RESPONSE_ERROR.
        manager.connect(port(""), Arrays.asList("AA"), responses::add);
        assertEquals(Arrays.asList(CommandExecution.RESPONSE_ERROR), responses);
    }

    @Test
    public void theExternalDeviceStaysConnectedUntilReleased() {
        ComData data = new ComData();
        data.friendlyName = "ttyUSB0";
        manager.setExternalComData(data);
        assertTrue(manager.isConnected());
        // Passing null drops the external device just as release() does below.
        manager.setExternalComData(null);
        assertFalse(manager.isConnected());
        manager.setExternalComData(data);
        manager.release();
        assertFalse(manager.isConnected());
    }
}
