// Stand-in for the time-sync host service, a LAN service (players find each other on the local
// network and one serves the time the others follow) that can't be had here. It has only the members
// HostDialog calls, and one way in for what a discovery would report (onHostFound); it searches the
// network for nothing.
package app.synctime;

import com.melrizo.player.util.synctime.client.Host;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The hosts found on the network, the one this player follows, and this player's own addresses. */
public class HostService {
    public static final int STATE_IDLE = 0;
    public static final int STATE_FOUND = 1;

    private final List<Host> hosts = new CopyOnWriteArrayList<>();
    private final List<HostServiceListener> listeners = new CopyOnWriteArrayList<>();
    private Host selectedHost;
    private int state = STATE_IDLE;

    public List<Host> getHosts() {
        return new ArrayList<>(hosts);
    }

    /** The host this player follows, null for none. */
    public Host getSelectedHost() {
        return selectedHost;
    }

    /** This player's own network addresses (not the loopback ones), as text. */
    public List<String> getAddresses() {
        List<String> addresses = new ArrayList<>();
        try {
            for (NetworkInterface network : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(network.getInetAddresses())) {
                    if (!address.isLoopbackAddress()) addresses.add(address.getHostAddress());
                }
            }
        } catch (Exception ignored) {
        }
        return addresses;
    }

    public void addListener(HostServiceListener listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public void removeListener(HostServiceListener listener) {
        listeners.remove(listener);
    }

    /** What a discovery reports: a host answered on the network. Listeners hear the state change. */
    public void onHostFound(Host host) {
        hosts.add(host);
        int old = state;
        state = STATE_FOUND;
        for (HostServiceListener listener : listeners) listener.onStateChanged(old, state);
    }
}
