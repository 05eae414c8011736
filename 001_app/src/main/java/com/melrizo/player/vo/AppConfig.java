package com.melrizo.player.vo;

/**
 * The app settings the player uses, made from the server's DeviceConfig
 * (DeviceConfig.convertToAppConfig): version gates, the "powered by" logo and the download retry
 * interval. Messages are never null.
 */
public class AppConfig {
    public String minVersion;
    public String minVersionMsg = "";
    public String recommendedVersion;
    public String recommendedVersionMsg = "";
    public PowerByMelriZo powerbyMelriZo;
    public int apiTimeout;
    public int apiRetry;
    public int cacheSize;
    public boolean notCache;
    /** Seconds between content download retries. */
    public int downloadRetryInterval = DEFAULT_DOWNLOAD_RETRY_INTERVAL;

    /**
     * Used when the server sends no interval or one of 0 or less
     * (DeviceConfig.convertToAppConfig).
     */
    public static final int DEFAULT_DOWNLOAD_RETRY_INTERVAL = 30;

    public int getDownloadRetryInterval() {
        return downloadRetryInterval;
    }
}
