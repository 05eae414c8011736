/*
 * Wraps one broadcast receiver whose presence marks the registered state: register creates and
 * registers it, unregister removes it and clears the field, and each broadcast becomes a connected
 * flag read fresh from the connectivity service before the listener hears it.
 */
package monitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import core.CoreDependencies;

/**
 * Watches the connectivity broadcasts while registered and tells the listener whether the device
 * is now connected. The broadcast is sticky, so the current state arrives right after register.
 */
public class NetworkMonitor {

    public interface Listener {
        void onNetworkChanged(boolean isConnected);
    }

    private final Listener listener;
    private BroadcastReceiver receiver;

    public NetworkMonitor(CoreDependencies coreDependencies, Listener listener) {
        this.listener = listener;
    }

    @SuppressWarnings("deprecation")
    public void register(Context context) {
        // A second register while registered is ignored, so the receiver is never registered
        // twice.
        if (receiver != null) return;
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                // The intent's extras are not read; the state is queried again when the broadcast
                // is delivered.
                listener.onNetworkChanged(isConnected(c));
            }
        };
        context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public void unregister(Context context) {
        if (receiver == null) return;
        context.unregisterReceiver(receiver);
        receiver = null;
    }

    @SuppressWarnings("deprecation")
    private static boolean isConnected(Context context) {
        ConnectivityManager manager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network, or no connectivity service at all, counts as disconnected.
        NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }
}
