package com.melrizo.player.vo;

/**
 * A serial port to send an RS232 command on: its name and line settings (8N1 at 9600 baud when
 * not given).
 */
public class ComConnection {
    public String friendlyName;
    /**
     * Plain ints, so a value that was not given reads as 0.
     */
    public int baudRate;
    public int dataBits;
    public int stopBits;
    public String parity;
}
