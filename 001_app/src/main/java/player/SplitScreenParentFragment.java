package player;

import com.melrizo.player.vo.AppConfig;

/** A display as its slides and its host see it. */
public interface SplitScreenParentFragment {
    String getDebugInfo();

    long getPrimaryZoneDuration();

    boolean isReady();

    void applyConfig(AppConfig config);

    /** True while the display is resumed and its slides play. */
    boolean isRunning();

    SlidePlayer getSlidePlayer();

    long getElapsedTime();

    void reset();
}
