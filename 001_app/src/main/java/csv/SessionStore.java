package csv;

import com.melrizo.player.vo.Device;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The play sessions the application holds (AppWiring.setSessionStore): each screen session's
 * device, in the order they were tracked. PlaybackTracker records for the latest one with proof
 * of play on.
 */
public class SessionStore {
    /**
     * Every method is synchronized on this store, so the map is never touched outside that lock.
     */
    private final Map<String, Device> sessions = new LinkedHashMap<>();

    public synchronized void put(String sessionId, Device device) {
        // Putting an existing id again keeps its first place in the order.
        sessions.put(sessionId, device);
    }

    public synchronized void remove(String sessionId) {
        sessions.remove(sessionId);
    }

    /** The most recently tracked device that has proof of play on, or null. */
    public synchronized Device proofOfPlayDevice() {
        Device found = null;
        for (Device device : sessions.values()) {
            // Keeps walking to the end, so the last match in tracking order wins.
            if (device != null && device.feature != null && device.feature.proofOfPlay) found = device;
        }
        return found;
    }
}
