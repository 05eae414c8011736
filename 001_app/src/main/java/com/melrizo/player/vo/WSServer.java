package com.melrizo.player.vo;

/**
 * A socket.io server to connect to: its URL, the socket.io path on it and its weight when one
 * server is picked at random from several.
 */
public class WSServer {
    public String url;
    public String wsPath;
    /**
     * Relative weight among the servers offered; a higher weight is picked more often.
     */
    public int weight;

    public WSServer(String url, String wsPath, int weight) {
        this.url = url;
        this.wsPath = wsPath;
        this.weight = weight;
    }
}
