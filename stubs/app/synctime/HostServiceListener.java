// Part of the stand-in for the LAN time-sync host discovery (see HostService).
package app.synctime;

/** Told when the host service changes state or refreshes its hosts. */
public interface HostServiceListener {
    void onStateChanged(int oldState, int newState);

    void onRefresh();
}
