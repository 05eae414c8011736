package com.melrizo.player.vo;

/** The device's background kinds, by the name the server sends in backgroundType. */
public enum BackgroundType {
    /**
     * DeviceBackground's own checks cover TRANSPARENT and IMAGE.
     */
    DEFAULT("default"), COLOR("color"), IMAGE("image"), TRANSPARENT("transparent");

    private final String name;

    BackgroundType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
