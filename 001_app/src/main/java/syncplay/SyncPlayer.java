package syncplay;

import com.melrizo.player.util.AppLog;
import com.melrizo.player.util.synctime.client.Host;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Sync play on the local network: sessions join with their sync settings and report their play
 * position; the host they follow is the group's admin, so setting one tells the listeners an admin
 * connected (count 1) and clearing it that the admin left (type 0).
 */
public class SyncPlayer {
    /**
     * Copy-on-write, so a listener may add or remove listeners while setHost iterates.
     */
    private final List<PlayerListener> listeners = new CopyOnWriteArrayList<>();
    private final Map<String, String> sessions = new HashMap<>();
    private final Map<String, Integer> positions = new HashMap<>();
    private Host host;

    public void addListener(PlayerListener listener) {
        // Adding the same listener twice still calls it once per event.
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public void removeListener(PlayerListener listener) {
        listeners.remove(listener);
    }

    public void join(String sessionId, String syncSettings) {
        sessions.put(sessionId, syncSettings);
        AppLog.info("SyncPlayer::join " + sessionId + " " + syncSettings);
    }

    public void leave(String sessionId) {
        if (sessions.remove(sessionId) != null) AppLog.info("SyncPlayer::leave " + sessionId);
        // The position goes with the session, so a rejoin starts without an old position.
        positions.remove(sessionId);
    }

    public void setHost(Host host) {
        Host previous = this.host;
        this.host = host;
        for (PlayerListener listener : listeners) {
            // Setting the same host again tells nobody; replacing one host with another reports a
            // connect with no disconnect before it.
            if (host != null && host != previous) listener.onAdminConnected(1);
            else if (host == null && previous != null) listener.onAdminDisconnected(0);
        }
    }

    /** Only a joined session's position is kept. */
    public void updatePosition(String sessionId, int seconds) {
        if (sessions.containsKey(sessionId)) positions.put(sessionId, seconds);
    }
}
