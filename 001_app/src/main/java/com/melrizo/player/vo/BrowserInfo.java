package com.melrizo.player.vo;

/** The web view's browser name and version, sent when the device registers. */
public class BrowserInfo {
    public String name;
    public String version;

    /**
     * Stores both values as given, without checks.
     */
    public BrowserInfo(String name, String version) {
        this.name = name;
        this.version = version;
    }
}
