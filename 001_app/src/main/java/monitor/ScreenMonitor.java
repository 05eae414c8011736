/*
 * Holds one receiver that is non-null exactly while registered, and passes each screen-on or
 * screen-off broadcast to the listener without saying which of the two it was.
 */
package monitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import core.CoreDependencies;

/**
 * Tells the listener when the screen turns on or off, while registered.
 */
public class ScreenMonitor {

    public interface Listener {
        void onScreenChanged();
    }

    private final Listener listener;
    private BroadcastReceiver receiver;

    public ScreenMonitor(CoreDependencies coreDependencies, Listener listener) {
        this.listener = listener;
    }

    public void register(Context context) {
        // Registering twice does nothing; the first receiver stays.
        if (receiver != null) return;
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                listener.onScreenChanged();
            }
        };
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        context.registerReceiver(receiver, filter);
    }

    public void unregister(Context context) {
        // Unregistering while not registered returns early, since unregisterReceiver rejects a
        // receiver it does not know.
        if (receiver == null) return;
        context.unregisterReceiver(receiver);
        receiver = null;
    }
}
