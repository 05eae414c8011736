package com.melrizo.player.util.synctime.client;

import java.net.InetAddress;

/**
 * A player on the local network that others follow for time and sync play.
 */
public class Host {
    /**
     * The host's address on the local network, fixed once made.
     */
    public final InetAddress address;

    public Host(InetAddress address) {
        this.address = address;
    }
}
