/*
 * Runs MainActivity against a DisplayServer that serves a paired device, then changes that device
 * while the app polls to check how the app reacts. pairedDevice resets the recorded paths, the app
 * config answer and the device before each test. Each change goes through edit, which copies the
 * device, merges in the fields and sets a fresh lastUpdatedDate. The route logs every request
 * path, so tests can assert on which endpoints were hit and how often. Two tests replace RxJava's
 * computation scheduler with a TestScheduler to step time by hand, and resetSchedulers undoes that
 * after each test.
 */
package com.melrizo.player.view.main;

import static com.melrizo.player.DisplayServer.await;
import static com.melrizo.player.DisplayServer.body;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.melrizo.player.DisplayServer;
import com.melrizo.player.LocalServerApp;
import com.melrizo.player.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

/**
 * J4, J5, J6, J10 and J25 through the program's own start: App and MainActivity with a paired
 * device on the server, which the test edits as a user edits the stand-in's device.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = LocalServerApp.class)
public class MainActivityDeviceTest {
    private static DisplayServer server;
    /**
     * The JSON body returned for appCfgs requests; volatile because tests write it while the
     * server thread reads it.
     */
    private static volatile String configs;
    /**
     * Every request path in arrival order; the copy-on-write list lets the server thread append
     * while the test thread streams over it.
     */
    private static final List<String> paths = new CopyOnWriteArrayList<>();
    /**
     * Never reset, so the values v1, v2 and so on keep rising across the tests in the class and
     * never equal the initial v0.
     */
    private static int updates;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new DisplayServer();
        server.routes = request -> {
            paths.add(request.getPath());
            // appCfgs gets the current configs string; every other path gets null from this route.
            return request.getPath().startsWith("/api/v5.0/appCfgs") ? body(configs) : null;
        };
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.shutdown();
    }

    @Before
    public void pairedDevice() throws Exception {
        paths.clear();
        configs = "[]";
        // Rebuilt before each test because tests put fields straight onto server.device and edit
        // replaces the object.
        server.device = new JSONObject().put("_id", "d1").put("UUID", "d-uuid").put("accountId", "acc")
                .put("accountStatus", true).put("orientation", "0").put("pollingInterval", 1)
                .put("lastUpdatedDate", "v0");
    }

    @After
    public void resetSchedulers() {
        RxJavaPlugins.reset();
    }

    /** Merges the fields into the server's device, as the stand-in's control request does. */
    private static void edit(JSONObject fields) throws Exception {
        // Works on a copy made by round-tripping through JSON text, then swaps in the whole object
        // rather than mutating the one the server may be reading.
        JSONObject next = new JSONObject(server.device.toString());
        for (Iterator<String> keys = fields.keys(); keys.hasNext(); ) {
            String key = keys.next();
            next.put(key, fields.get(key));
        }
        // For example, the first edit in the class sets v1, which differs from the v0 set in
        // pairedDevice.
        server.device = next.put("lastUpdatedDate", "v" + (++updates));
    }

    private static MainActivity start() throws InterruptedException {
        // Builds the activity directly with Robolectric, then waits until the view model reports
        // it is paired.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        await(() -> activity.viewModel.isPaired.get());
        return activity;
    }

    private static boolean shows(MainActivity activity, int text) {
        TextView status = activity.findViewById(R.id.status_text);
        // True only when the status text is visible and its text equals the given string resource.
        return status.getVisibility() == View.VISIBLE && activity.getString(text).contentEquals(status.getText());
    }

    private static Fragment content(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /**
     * J4: the device info and the app config are fetched; a lower version than the minimum says so,
     * and the update check finds no newer version in the config.
     */
    @Test
    public void recoversWithTheServerAndChecksTheVersion() throws Exception {
        // minVersion 99.0.0 puts the running version below the minimum, so its message must show
        // as a toast; domains points the config back at this server.
        configs = "[{\"_id\":\"c1\",\"minVersion\":\"99.0.0\",\"minVersionMsg\":\"Please update the player\","
                + "\"serverConfig\":{\"domains\":[\"" + server.url("/") + "\"]}}]";
        MainActivity activity = start();
        await(() -> "Please update the player".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertTrue(paths.stream().anyMatch(p -> p.startsWith("/api/v5.0/updateDeviceInfo/d-uuid")));
        assertTrue(paths.stream().anyMatch(p -> p.startsWith("/api/v5.0/appCfgs/")));

        // The config names no newer version, so the message must be app_version_latest formatted
        // with 5.19.20.
        activity.viewModel.checkAppVersion();
        String latest = activity.getString(R.string.app_version_latest, "5.19.20");
        await(() -> latest.equals(activity.viewModel.getVersionMessage()));
    }

    private static long count(String path) {
        // Counts recorded requests whose path starts with the prefix.
        return paths.stream().filter(p -> p.startsWith(path)).count();
    }

    /** J10: heartbeats reach the server for the device every heartbeatInterval, the device polls every pollingInterval. */
    @Test
    public void sendsHeartbeatsOnTheirOwnInterval() throws Exception {
        server.device.put("pairingCode", "ABC123").put("autoPairingUrl", "http://pair.test/ABC123");
        MainActivity activity = start();
        await(() -> activity.viewModel.getDevice() != null);
        // The new heartbeatInterval arrives on a later poll; the await below confirms the app has
        // applied it.
        edit(new JSONObject().put("heartbeatInterval", 4));
        await(() -> activity.viewModel.getDevice().heartbeatInterval == 4);
        // Cleared only after the new interval is applied, so the counts below measure just the new
        // schedule.
        paths.clear();
        await(() -> count("/api/v5.0/getDeviceByUUID/d-uuid") >= 5);
        // With pollingInterval 1 and heartbeatInterval 4, the span of five polls allows at most
        // two heartbeats, and waiting longer must bring the second.
        assertTrue(count("/api/v5.0/updateHeartBeat/d-uuid") <= 2);
        await(() -> count("/api/v5.0/updateHeartBeat/d-uuid") >= 2);
    }

    /** J5: orientation and what the screen shows follow the server's device. */
    @Test
    public void appliesDeviceChanges() throws Exception {
        MainActivity activity = start();
        await(() -> shows(activity, R.string.no_content));

        edit(new JSONObject().put("orientation", "90"));
        // Orientation 90 must map to a portrait request.
        await(() -> activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        edit(new JSONObject().put("accountStatus", false));
        // An inactive account switches the content to VideoFragment.
        await(() -> content(activity) instanceof VideoFragment);

        // Active again with an image asset as current content, so a DisplayFragment replaces the
        // video.
        edit(new JSONObject().put("accountStatus", true).put("currentType", "asset").put("currentAssetId", "a1")
                .put("asset", new JSONObject().put("type", "image")));
        await(() -> content(activity) instanceof com.melrizo.player.view.display.DisplayFragment);

        // An empty currentType clears the content, so the status shows no_content again.
        edit(new JSONObject().put("currentType", ""));
        await(() -> shows(activity, R.string.no_content));
    }

    /**
     * The start after "Clear and restart", which left the device to the next poll and no device
     * request, applies the server's device changes.
     */
    @Test
    public void theStartAfterAClearAppliesDeviceChanges() throws Exception {
        server.device.put("pairingCode", "ABC123").put("autoPairingUrl", "http://pair.test/ABC123");
        // The controller is kept so this first activity can be torn down before the second start.
        ActivityController<MainActivity> cleared = Robolectric.buildActivity(MainActivity.class).setup();
        // Waits until a device request is stored before clearing, then until the clear has dropped
        // the request and stored the device.
        await(() -> cleared.get().preferenceStore.getDeviceRequest() != null);
        cleared.get().viewModel.clearAndRestart();
        await(() -> cleared.get().preferenceStore.getDeviceRequest() == null && cleared.get().preferenceStore.getDevice() != null);
        // Destroyed so only the next activity reacts to the device change.
        cleared.pause().stop().destroy();

        MainActivity activity = start();
        edit(new JSONObject().put("orientation", "90"));
        await(() -> activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /** J6: the indicator the device turns on shows after a minute offline, and goes when online again. */
    @Test
    public void showsTheOfflineIndicatorAfterAMinuteOffline() throws Exception {
        TestScheduler clock = new TestScheduler();
        // Every computation scheduler becomes this clock, so the offline delay only passes when
        // advanceTimeBy is called.
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);
        server.device.put("feature", new JSONObject().put("isDisplayOfflineIndicator", true));
        MainActivity activity = start();
        View indicator = activity.findViewById(R.id.offline_indicator);
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Saved to restore the online state later.
        NetworkInfo online = manager.getActiveNetworkInfo();
        await(() -> activity.viewModel.getDevice() != null && activity.viewModel.getDevice().offlineIndicator() != null);

        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Drains the main looper so the disconnect broadcast is handled before time moves.
        shadowOf(Looper.getMainLooper()).idle();
        // 59 seconds is just under a minute, so the indicator must still be GONE; two more make
        // 61, past the minute.
        clock.advanceTimeBy(59, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, indicator.getVisibility());
        clock.advanceTimeBy(2, TimeUnit.SECONDS);
        await(() -> indicator.getVisibility() == View.VISIBLE);
        // The indicator container must hold exactly one child once shown.
        assertEquals(1, ((ViewGroup) indicator).getChildCount());

        shadowOf(manager).setActiveNetworkInfo(online);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        await(() -> indicator.getVisibility() == View.GONE);
        assertEquals(activity.getString(R.string.network_connected), ShadowToast.getTextOfLatestToast());
    }

    /**
     * J25: an expired account plays the bundled video (handed to ExoPlayer, released when the video
     * goes); the logo the device asks for shows over its content.
     */
    @Test
    public void playsTheInactiveAccountVideoAndShowsThePoweredByLogo() throws Exception {
        server.device.put("accountStatus", false);
        MainActivity activity = start();
        await(() -> content(activity) instanceof VideoFragment);
        // The VideoView is the first child of video_container inside the fragment's view.
        VideoView video = (VideoView) ((ViewGroup) content(activity).requireView().findViewById(R.id.video_container)).getChildAt(0);
        MediaItem item = video.getPlayer().getCurrentMediaItem();
        assertEquals("asset:///inactive_account.mp4", item.localConfiguration.uri.toString());
        // The playback looper's thread is kept so its end can be awaited, which shows the player
        // was released once the video is gone.
        Thread playback = ((ExoPlayer) video.getPlayer()).getPlaybackLooper().getThread();

        // powerbyMelriZo asks for the logo, and the image asset replaces the inactive-account
        // video in the same edit.
        edit(new JSONObject().put("accountStatus", true).put("powerbyMelriZo", true).put("currentType", "asset")
                .put("currentAssetId", "a1").put("asset", new JSONObject().put("type", "image")));
        ViewGroup logo = activity.findViewById(R.id.powered_by);
        await(() -> logo.getChildCount() == 1);
        assertTrue(content(activity) instanceof com.melrizo.player.view.display.DisplayFragment);
        await(() -> !playback.isAlive());
    }
}
