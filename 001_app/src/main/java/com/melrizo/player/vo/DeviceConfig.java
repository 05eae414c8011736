package com.melrizo.player.vo;

/**
 * App configuration from /api/v5.0/appCfgs/{appType}.
 */
public class DeviceConfig {
    public String _id;
    public long slideDuration;
    public int apiTimeout;
    /** Socket ack timeout in seconds. */
    public int socketTimeout;
    public int backgroundMusicAppPollingInterval;
    public int backgroundMusicAppEnsurePollingInterval;

    public String getId() {
        return _id;
    }

    public long getSlideDuration() {
        return slideDuration;
    }

    public int getApiTimeout() {
        return apiTimeout;
    }
}
