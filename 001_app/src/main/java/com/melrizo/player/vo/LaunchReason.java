package com.melrizo.player.vo;

/**
 * Why the app was (re)started; the value is passed with the relaunch and reported to analytics.
 */
public enum LaunchReason {
    USER_OR_SYSTEM("user_or_system"),
    SERVER_CHANGE("server_change"),
    SCHEDULED_RESTART("scheduled_restart"),
    REFRESH_APP("refresh_app"),
    RECOVERED("recovered");

    private final String value;

    LaunchReason(String value) {
        this.value = value;
    }

    /**
     * The string, not the constant name, is what is passed and reported; keep these values stable.
     */
    public String getValue() {
        return value;
    }
}
