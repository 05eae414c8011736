package com.melrizo.player.vo;

import java.util.List;

/**
 * The value of an RS232 command (CommandExecution.TYPE_RS232): the port to use and the lines to
 * send on it.
 */
public class CommandExecutionRs232 {
    /**
     * Read from CommandExecution.value, which holds this object as JSON.
     */
    public ComConnection externalCom;
    public List<String> data;
}
