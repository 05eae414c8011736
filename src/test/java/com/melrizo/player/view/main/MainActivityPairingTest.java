/*
 * Runs the pairing flow against a DisplayServer whose route answers registerDevice and
 * autoPairAndroid; it counts registrations and refuses them with 503 while down is set. The first
 * test starts unpaired, reads the code off the screen, sends a wrong code and then ABC123, and
 * checks the error text and the hidden panel. The second test starts with the server down,
 * switches the network off and on through connectivity broadcasts, and uses a TestScheduler to
 * drive the retry while it checks the registration count. resetSchedulers restores RxJava's
 * schedulers after each test.
 */
package com.melrizo.player.view.main;

import static com.melrizo.player.DisplayServer.await;
import static com.melrizo.player.DisplayServer.body;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.melrizo.player.DisplayServer;
import com.melrizo.player.LocalServerApp;
import com.melrizo.player.R;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import okhttp3.mockwebserver.MockResponse;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * J3 through the program's own start: App and MainActivity register the screen with the server, show
 * the pairing code it assigns, show the error a wrong code gives, and pair with the right one.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = LocalServerApp.class)
public class MainActivityPairingTest {
    private static DisplayServer server;
    /**
     * Counts every registerDevice request, refused ones included; it is atomic because the server
     * thread increments it.
     */
    private static final AtomicInteger registrations = new AtomicInteger();
    /**
     * While true, each registration is refused with 503; volatile because the test thread sets it
     * and the server thread reads it.
     */
    private static volatile boolean down;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new DisplayServer();
        server.routes = request -> {
            String path = request.getPath();
            if (path.startsWith("/api/v5.0/registerDevice")) {
                registrations.incrementAndGet();
                if (down) return new MockResponse().setResponseCode(503);
                // The registered device echoes the UUID it was sent and has an empty accountId, so
                // it is not yet paired.
                return body(device(new JSONObject(request.getBody().readUtf8()).getString("UUID"), ""));
            }
            if (!path.startsWith("/api/v5.0/autoPairAndroid")) return null;
            JSONObject pair = new JSONObject(request.getBody().readUtf8());
            // Any code other than ABC123, including a missing one, gets a 404 with an error body.
            if (!"ABC123".equals(pair.optString("pairingCode"))) {
                return body(new JSONObject().put("error", 404).put("message", "Invalid pairing code")).setResponseCode(404);
            }
            // A paired device has accountId local-account and echoes the cpuid sent; getString
            // throws if cpuid is absent.
            return body(device("d-uuid", "local-account").put("cpuid", pair.getString("cpuid")));
        };
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.shutdown();
    }

    @After
    public void resetSchedulers() {
        RxJavaPlugins.reset();
    }

    private static JSONObject device(String uuid, String accountId) throws Exception {
        return new JSONObject().put("_id", "d1").put("UUID", uuid).put("pairingCode", "ABC123")
                .put("autoPairingUrl", "http://pair.test/ABC123").put("accountId", accountId);
    }

    @Test
    public void registersShowsTheCodeRefusesAWrongOneAndPairsWithIt() throws Exception {
        MainActivity activity = server.start(null);
        TextView code = activity.findViewById(R.id.pairing_code);
        // Waits for the code the server assigned to reach the screen.
        await(() -> "ABC123".contentEquals(code.getText()));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pairing_panel).getVisibility());

        activity.viewModel.pairWithCode("WRONG1");
        TextView error = activity.findViewById(R.id.error_text);
        String failed = activity.getString(app.wiring.StringIds.auto_pair_failed);
        // The wrong code's 404 must surface as the auto_pair_failed text, visible.
        await(() -> error.getVisibility() == View.VISIBLE && failed.contentEquals(error.getText()));

        activity.viewModel.pairWithCode("ABC123");
        await(() -> activity.viewModel.isPaired.get());
        assertEquals(View.GONE, activity.findViewById(R.id.pairing_panel).getVisibility());
    }

    /**
     * Started while the server is down, the screen registers once the network is back, and its
     * earlier request does not register it again on its retry.
     */
    @Test
    public void registersOnceWhenTheServerIsBack() throws Exception {
        // Every computation scheduler becomes this clock, so a scheduled retry runs only when time
        // is advanced.
        TestScheduler retryClock = new TestScheduler();
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> retryClock);
        registrations.set(0);
        down = true;
        MainActivity activity = server.start(null);
        // The first attempt reaches the server and is refused, so the count is one.
        await(() -> registrations.get() == 1);

        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = manager.getActiveNetworkInfo();
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Drains the main looper so the disconnect is handled before the server comes back.
        shadowOf(Looper.getMainLooper()).idle();
        // The server is up again before the network returns, so the registration on reconnect
        // succeeds.
        down = false;
        shadowOf(manager).setActiveNetworkInfo(online);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // A stored device request marks that the registration succeeded.
        await(() -> activity.preferenceStore.getDeviceRequest() != null);

        // Advancing 4 seconds releases any retry the failed first request scheduled, and the real
        // sleep gives it time to reach the server. The count must stay at two: the refused first
        // request and the one on reconnect.
        retryClock.advanceTimeBy(4, TimeUnit.SECONDS);
        Thread.sleep(1000);
        assertEquals(2, registrations.get());
    }
}
