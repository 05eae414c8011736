package com.melrizo.player.util;

import android.content.Context;
import android.text.TextUtils;

import com.melrizo.player.vo.ComConnection;
import com.melrizo.player.vo.ComData;
import com.melrizo.player.vo.CommandExecution;

import command.CommandResponder;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import serialport.SerialPort;

/**
 * The serial (RS232) side of the player. It keeps the port of the external device the server names
 * open (setExternalComData), and sends one-off commands from the server (connect): each data line
 * goes out as bytes (hex digits such as "AA 01 FF" as those bytes, other text as UTF-8), and the
 * responder gets RESPONSE_OK when every line was written, RESPONSE_ERROR otherwise. A port's line
 * settings come from the command, else from configure ("baud[,...]", e.g. "9600,8,N,1"), else 9600.
 */
public class ComManager {
    /**
     * The rate used when neither the command nor configure gives one.
     */
    static final int DEFAULT_BAUD_RATE = 9600;

    private final Map<String, Integer> configuredBaudRates = new HashMap<>();
    private SerialPort externalPort;

    public ComManager(Context context) {
    }

    /**
     * Each call opens its own port and closes it in finally, on success and on failure alike.
     */
    public void connect(ComConnection connection, List<String> data, CommandResponder responder) {
        SerialPort port = null;
        try {
            // RuntimeException is caught as well as IOException, so a bad name or rate still gets
            // RESPONSE_ERROR.
            port = SerialPort.open(connection.friendlyName, baudRate(connection.friendlyName, connection.baudRate));
            // Lines are written in order. The first write that fails ends the loop, and the lines
            // before it have already gone out.
            for (String line : data) {
                port.write(toBytes(line));
            }
            responder.respond(CommandExecution.RESPONSE_OK);
        } catch (IOException | RuntimeException e) {
            AppLog.info("ComManager::connect failed " + e);
            responder.respond(CommandExecution.RESPONSE_ERROR);
        } finally {
            if (port != null) port.close();
        }
    }

    /** Settings for the named port, baud rate first; the password goes unused (no port here asks one). */
    public void configure(String friendlyName, String password, String settings) {
        // Settings without a port name are ignored.
        if (TextUtils.isEmpty(friendlyName)) return;
        if (!TextUtils.isEmpty(settings)) {
            try {
                // Only the first comma field is read: "9600,8,N,1" gives 9600. A value that is not
                // a number keeps the earlier setting.
                configuredBaudRates.put(friendlyName, Integer.parseInt(settings.split(",")[0].trim()));
            } catch (NumberFormatException e) {
                AppLog.info("ComManager::configure bad settings " + settings);
            }
        }
    }

    /** Opens the port of the device's external serial device, or closes it when there is none. */
    public void setExternalComData(ComData data) {
        // Null data closes the external port and leaves none open.
        String name = data != null ? data.friendlyName : null;
        // A port of the same name that is already held is kept, so repeated config updates don't
        // reopen it.
        if (externalPort != null && name != null && name.equals(externalPort.getName())) return;
        closeExternal();
        if (TextUtils.isEmpty(name)) return;
        try {
            // If the open fails, externalPort stays null (closeExternal cleared it), and
            // isConnected reports false.
            externalPort = SerialPort.open(name, baudRate(name, data.baudRate));
        } catch (IOException e) {
            AppLog.info("ComManager::setExternalComData " + e);
        }
    }

    /** True while the external serial device's port is open. */
    public boolean isConnected() {
        return externalPort != null && externalPort.isOpen();
    }

    public void release() {
        closeExternal();
    }

    private void closeExternal() {
        if (externalPort != null) {
            externalPort.close();
            externalPort = null;
        }
    }

    /**
     * Order of choice: a positive rate from the caller, then the configured rate for the name,
     * then 9600.
     */
    private int baudRate(String name, int given) {
        if (given > 0) return given;
        Integer configured = name != null ? configuredBaudRates.get(name) : null;
        return configured != null ? configured : DEFAULT_BAUD_RATE;
    }

    static byte[] toBytes(String line) {
        // Only whole pairs of hex digits count, with optional blanks between pairs. "AA01FF" and
        // "AA 01 FF" become 3 bytes. "12" is sent as the one byte 0x12, not as the characters '1'
        // and '2'. "ABC" has an odd digit count, so it goes as UTF-8 text.
        if (line.trim().matches("[0-9A-Fa-f]{2}(\\s*[0-9A-Fa-f]{2})*")) {
            return HexUtils.parseHex(line);
        }
        return line.getBytes(StandardCharsets.UTF_8);
    }
}
