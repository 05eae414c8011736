package com.melrizo.player.vo;

/** Why the user left the app on purpose. */
public enum UserExitType {
    /** A kiosk player opened another app. */
    START_3RD_PARTY
}
