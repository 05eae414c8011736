/*
 * Gson body of a heartbeat reply that carries only the "UUID" key.
 */
package com.melrizo.player.vo;

import com.google.gson.annotations.SerializedName;

public class HeartBeatRes {
    @SerializedName("UUID")
    public String uuid;
}
