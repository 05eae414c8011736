package com.melrizo.player.vo;

/**
 * One command of the socket event restapi[commandExecution] ({commandType, value, command}), and
 * the answers a command gets.
 */
public class CommandExecution {
    /**
     * The TYPE_ constants are values of commandType.
     */
    public static final String TYPE_REFRESH_APP = "refreshApp";
    public static final String TYPE_GET_STORAGE = "getStorage";
    public static final String TYPE_RS232 = "rs232";
    public static final String TYPE_HDMI_CEC = "hdmiCec";
    /**
     * HDMI_CEC_ON and HDMI_CEC_OFF are values of command, not of commandType.
     */
    public static final String HDMI_CEC_ON = "on";
    public static final String HDMI_CEC_OFF = "off";
    public static final String RESPONSE_OK = "OK";
    public static final String RESPONSE_ERROR = "ERROR";

    public String commandType;
    /** For TYPE_RS232: JSON of {externalCom: ComConnection, data: [String]}. */
    public String value;
    /** For TYPE_HDMI_CEC: HDMI_CEC_ON or HDMI_CEC_OFF. */
    public String command;
}
