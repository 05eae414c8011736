package com.melrizo.player.vo;

/** App kinds of an asset (Assets.mAppType), by the name the server sends. */
public enum AppType {
    SCREEN_CAPTURE("screenCapture"),
    WEBSITE("website");

    /**
     * The server's name, which is not the constant's name().
     */
    private final String name;

    AppType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
