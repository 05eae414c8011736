package zone;

import com.melrizo.player.vo.AppConfig;

/** A split screen as the display that shows it sees it (SplitScreenFragment). */
public interface SplitScreenController {
    String getLogInfo();

    boolean isPlaying();

    void updateConfig(AppConfig config);

    void reset();

    /** Moves the zones on to their next slides; true when one moved. */
    boolean playNext(boolean isSilent, boolean nextCycle);

    void skipNext(boolean isSilent, boolean nextCycle);

    /** False for a split screen: it is not a display itself. */
    boolean isDisplay();

    boolean isDownloading();

    boolean hasZone(int zoneIndex);

    /** True when every zone plays. */
    boolean isCompleted();

    /** Milliseconds the split screen stays on for its primary zone, or -1 for no fixed time. */
    long getDuration();
}
