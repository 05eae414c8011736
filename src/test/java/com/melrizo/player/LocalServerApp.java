package com.melrizo.player;

import android.content.SharedPreferences;

import app.update.AppUpdater;

import com.melrizo.player.vo.DeviceConfig;
import com.melrizo.player.vo.ServerConfig;
import com.melrizo.player.vo.WSServer;

import java.util.Collections;

/**
 * The app as a test or the start runner starts it: its service keys set to local values (the test
 * servers check no signature) and, when a test gives one, its server address (REST and socket.io on
 * path /ws). (Not named TestApp, which Robolectric would take for every test.)
 */
public class LocalServerApp extends App {
    public static String serverUrl;

    @Override
    public void onCreate() {
        // Every key is set to "local" and committed before super.onCreate, so the app's parts read
        // these values.
        SharedPreferences.Editor keys = getSharedPreferences("credentials", MODE_PRIVATE).edit();
        for (String name : new String[]{"accessKeyId", "secretAccessKey", "accessKeyIdPoP", "secretAccessKeyPoP",
                "aclqlhVqeLnUcgI3", "secretAccessKeyApiV5", "aericastUrlKeyApiV5", "appUrlKeyApiV5", "accessKeyIdWeb",
                "secretAccessKeyWeb", "accessKeyIdMdm", "secretAccessKeyMdm"}) {
            keys.putString(name, "local");
        }
        keys.commit();
        // With no server given, the stored config is left as it is.
        if (serverUrl != null) {
            // Into the stored config, so what the server gave on an earlier run (e.g. its file CDN) stays.
            AppUpdater updater = new AppUpdater(this);
            DeviceConfig config = updater.getDeviceConfig();
            // A stored config may have no serverConfig yet.
            if (config.serverConfig == null) config.serverConfig = new ServerConfig();
            config.serverConfig.domains = Collections.singletonList(serverUrl);
            config.wsServers = Collections.singletonList(new WSServer(serverUrl, "/ws", 1));
            updater.saveDeviceConfig(config);
        }
        // Runs last, after the keys and the config are saved.
        super.onCreate();
    }
}
