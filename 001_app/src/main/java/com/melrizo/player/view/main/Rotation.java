package com.melrizo.player.view.main;

/**
 * Screen rotation, stored as its string value in the preferences.
 */
public enum Rotation {
    /** No rotation chosen: the screen keeps its own. */
    DEFAULT(""),
    /** Upright, 0 degrees. */
    NORMAL("0");

    /**
     * Saved in the preferences as is, so changing a value breaks settings already stored.
     */
    public final String value;

    Rotation(String value) {
        this.value = value;
    }
}
