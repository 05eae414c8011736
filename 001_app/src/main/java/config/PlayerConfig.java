package config;

import com.melrizo.player.vo.FeatureRest;

/**
 * The device's playback-control settings: whether the prev/play-pause/next bar is offered, whether
 * it shows prev and next, and for how many seconds it stays after a touch.
 */
public class PlayerConfig {
    public final boolean playbackControl;
    public final boolean navBar;
    public final int controlTimeoutSeconds;

    /**
     * The timeout is stored as given; no lower bound is applied here.
     */
    public PlayerConfig(boolean playbackControl, boolean navBar, int controlTimeoutSeconds) {
        this.playbackControl = playbackControl;
        this.navBar = navBar;
        this.controlTimeoutSeconds = controlTimeoutSeconds;
    }

    /** From the device's feature block; none gives no bar. */
    public static PlayerConfig from(FeatureRest feature) {
        // With no feature block the bar is off and the timeout falls back to 60 seconds.
        return feature == null ? new PlayerConfig(false, false, 60)
                : new PlayerConfig(feature.playbackControl, feature.playbackControlNavBar, feature.playbackControlTimeout);
    }
}
