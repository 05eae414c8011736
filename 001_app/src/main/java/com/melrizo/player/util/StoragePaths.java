package com.melrizo.player.util;

/**
 * Device-wide defaults and places.
 */
public class StoragePaths {

    /**
     * A signage screen stays on while it plays, so keeping awake is on until the user turns it off.
     */
    public static boolean defaultKeepAwake() {
        return true;
    }
}
