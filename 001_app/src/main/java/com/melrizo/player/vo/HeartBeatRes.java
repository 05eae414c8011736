package com.melrizo.player.vo;

import m4.c;

/**
 * Heartbeat reply. It holds only the UUID under the "UUID" key.
 */
public class HeartBeatRes {
    @c("UUID")
    public String uuid;
}
