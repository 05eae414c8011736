package com.melrizo.player.data.updater;

/**
 * The update check found nothing newer than the installed version.
 */
public class AppVersionLatestEx extends Exception {
    /**
     * The version string given at construction, also included in the message.
     */
    public final String version;

    public AppVersionLatestEx(String version) {
        super("Already the latest version: " + version);
        this.version = version;
    }
}
