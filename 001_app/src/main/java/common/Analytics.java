package common;

import com.melrizo.player.util.AppLog;

/**
 * The app's usage events and the keys that go with them (device id, launch reason, platform).
 * Crashlytics is an outside service, so events go to the app log, each with the keys set so far.
 */
public class Analytics {
    private String deviceId;
    private String launchReason;
    private String platform;

    public void logEvent(String name) {
        // Keys not set yet print as "null"; each event carries the values as of that call.
        AppLog.info("Analytics::" + name + " deviceId=" + deviceId + ", launchReason=" + launchReason
                + ", platform=" + platform);
    }

    /** The network went away. */
    public void onDisconnected() {
        logEvent("disconnected");
    }

    /**
     * Only later events carry the new value; events already logged keep the old one.
     */
    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setLaunchReason(String launchReason) {
        this.launchReason = launchReason;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }
}
