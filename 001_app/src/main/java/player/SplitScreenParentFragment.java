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

    /**
     * Its setPaused returns false unless the slide keeps its own timing and did pause or resume.
     */
    SlidePlayer getSlidePlayer();

    long getElapsedTime();

    void reset();

    /** Whether the display's content (or, told by a split screen in it, its zones') still downloads. */
    void setDownloading(boolean downloading);

    /** The split screen shown as the slide at position says whether its zones download. */
    void onDownloadingChanged(int position, boolean downloading);

    /** A left (previous) or right (next) event, e.g. a remote's keys; showControls shows the control bar. True when consumed. */
    boolean dispatchEvent(boolean isLeft, boolean showControls);

    /** True when the display knows the zone's items (a zone of a split screen hears of them through it). */
    boolean hasZone(int zoneIndex);

    /** Stops (the slide holds with its time left) or goes on; isVisible: the slide still shows. */
    void updateState(boolean isStopped, boolean isVisible);
}
