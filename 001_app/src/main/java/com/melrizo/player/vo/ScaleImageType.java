package com.melrizo.player.vo;

/** How an image fills the screen, by the name in the device's scale setting. */
public enum ScaleImageType {
    Fit("fit"), Stretch("stretch"), Zoom("zoom"), None("none");

    /**
     * The lowercase setting value; Enum.name() still returns the capitalised constant.
     */
    private final String name;

    ScaleImageType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
