package com.melrizo.player.vo;

/**
 * App configuration from /api/v5.0/appCfgs/{appType}.
 */
public class DeviceConfig {
    public String _id;
    public long slideDuration;
    public int apiTimeout;
    public int apiRetry;
    public int cacheSize;
    public boolean notCache;
    /** Socket ack timeout in seconds. */
    public int socketTimeout;
    public int backgroundMusicAppPollingInterval;
    public int backgroundMusicAppEnsurePollingInterval;
    /** The REST domains to choose from and the file CDN URL (ServerConfigManager). */
    public ServerConfig serverConfig;
    /** The socket servers to choose from (ServerSelector). */
    public java.util.List<WSServer> wsServers;
    public String minVersion;
    public String minVersionMsg;
    public String recommendedVersion;
    public String recommendedVersionMsg;
    public PowerByMelriZo powerbyMelriZo;
    /** Seconds between content download retries; 0 or less means the default. */
    public int downloadRetryInterval;
    /** The newest app version the server offers, e.g. "5.20.0" (UpdateChecker). */
    public String latestVersion;

    public String getId() {
        return _id;
    }

    public long getSlideDuration() {
        return slideDuration;
    }

    public int getApiTimeout() {
        return apiTimeout;
    }

    /**
     * The player's view of this config. Missing messages become "", and a retry interval of 0 or
     * less falls back to the default.
     */
    public AppConfig convertToAppConfig() {
        // slideDuration, socketTimeout, the music polling intervals, the servers and latestVersion
        // are not carried into AppConfig.
        AppConfig config = new AppConfig();
        config.minVersion = minVersion;
        // A null message becomes "", which keeps AppConfig's messages from being null.
        config.minVersionMsg = minVersionMsg != null ? minVersionMsg : "";
        config.recommendedVersion = recommendedVersion;
        config.recommendedVersionMsg = recommendedVersionMsg != null ? recommendedVersionMsg : "";
        // Both configs share the same PowerByMelriZo object.
        config.powerbyMelriZo = powerbyMelriZo;
        config.apiTimeout = apiTimeout;
        config.apiRetry = apiRetry;
        config.cacheSize = cacheSize;
        config.notCache = notCache;
        // For example, 45 stays 45, while 0 or -5 keeps AppConfig's default of 30 seconds.
        if (downloadRetryInterval > 0) {
            config.downloadRetryInterval = downloadRetryInterval;
        }
        return config;
    }
}
