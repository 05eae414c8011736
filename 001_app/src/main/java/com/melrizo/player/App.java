package com.melrizo.player;

import android.app.Application;

/**
 * The player's application: it creates the program's parts and holds them for the rest of the app.
 */
public class App extends Application {

    private static App instance;

    public app.slide.StorageManager storageManager;

    public core.CoreDependencies coreDependencies;
    public app.device.AppPreferences2 appPreferences;
    public com.melrizo.player.data.remote.RestDataDomain restDataDomain;
    /** The clock sync play follows, in ms; the wall clock until a synced clock is wired in. */
    public long syncedTimeMillis() { return System.currentTimeMillis(); }

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    /**
     * Service access keys are a setting: the "credentials" preferences, each key under its own
     * name, empty until set.
     */
    private String accessKey(String name) {
        return getSharedPreferences("credentials", MODE_PRIVATE).getString(name, "");
    }

    public String secretAccessKey() {
        return accessKey("secretAccessKey");
    }

    public String accessKeyId() {
        return accessKey("accessKeyId");
    }

    public String secretAccessKeyPoP() {
        return accessKey("secretAccessKeyPoP");
    }

    public String accessKeyIdPoP() {
        return accessKey("accessKeyIdPoP");
    }

    public String secretAccessKeyApiV5() {
        return accessKey("secretAccessKeyApiV5");
    }

    public String accessKeyIdApiV5() {
        return accessKey("accessKeyIdApiV5");
    }

    public String aericastUrlKeyApiV5() {
        return accessKey("aericastUrlKeyApiV5");
    }

    public String appUrlKeyApiV5() {
        return accessKey("appUrlKeyApiV5");
    }

    public String secretAccessKeyWeb() {
        return accessKey("secretAccessKeyWeb");
    }

    public String accessKeyIdWeb() {
        return accessKey("accessKeyIdWeb");
    }

    public String secretAccessKeyMdm() {
        return accessKey("secretAccessKeyMdm");
    }

    public String accessKeyIdMdm() {
        return accessKey("accessKeyIdMdm");
    }
}
