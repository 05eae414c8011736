/*
 * Checks that NetworkMonitor reports connectivity to its listener once per CONNECTIVITY_ACTION
 * broadcast while it is registered. The listener gets false when the active network is
 * disconnected and true when it is connected. The shadow ConnectivityManager is given an active
 * network, a broadcast is sent, and the main looper is idled to deliver it. After unregister, a
 * further broadcast adds nothing, so the list ends as exactly false then true.
 */
package monitor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
@SuppressWarnings("deprecation")
public class NetworkMonitorTest {

    @Test
    public void tellsTheListenerOnEachConnectivityChangeWhileRegistered() {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        List<Boolean> seen = new ArrayList<>();
        // The listener only appends each reported state to seen, so the final list shows both the
        // order and the number of callbacks.
        NetworkMonitor monitor = new NetworkMonitor(null, seen::add);
        monitor.register(context);
        ShadowLooper.idleMainLooper();
        seen.clear(); // a sticky broadcast may give the current state first

        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();

        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();

        monitor.unregister(context);
        // Sent after unregister; if it still reached the monitor, a third entry would break the
        // final assert.
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();

        assertEquals(List.of(false, true), seen);
    }
}
