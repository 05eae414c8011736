package com.melrizo.player.vo;

/**
 * The external serial device the server says is wired to this screen (Device.externalComData).
 */
public class ComData {
    public String friendlyName;
    /**
     * The same port name and speed as ComConnection, without data bits, stop bits or parity.
     */
    public int baudRate;
}
