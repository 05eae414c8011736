package diagnostics;

import com.melrizo.player.vo.Device;

/**
 * The main screen's state at one moment, for diagnostics: the device, the background work and
 * what playback shows.
 */
public class StateSnapshot {
    public Device device;
    /**
     * Typed Object, so any work info or stats value fits, and readers must cast it.
     */
    public Object workInfo;
    public Object workStats;
    public String playbackStatus;
}
