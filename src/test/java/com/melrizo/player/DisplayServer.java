package com.melrizo.player;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.Fragment;

import app.slide.fragment.AbstractSlide;

import com.melrizo.player.view.display.DisplayFragment;
import com.melrizo.player.view.main.MainActivity;
import com.melrizo.player.view.slide.data.SlideData;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The content server for tests that start MainActivity on a paired device: it answers the device
 * (set in {@link #device}; none: no change to the device), an app config that names it as the
 * domain, with a file CDN that serves stubs/server/data/files, and what {@link #routes} answers
 * first; the app is pointed at it through LocalServerApp.
 */
public class DisplayServer {
    public static final File FILES = new File("stubs/server/data/files");
    public final MockWebServer server = new MockWebServer();
    public volatile JSONObject device;
    /** Answers a request before the default routes, or gives null to leave it to them. */
    public volatile Routes routes = request -> null;

    public interface Routes {
        MockResponse answer(RecordedRequest request) throws Exception;
    }

    public DisplayServer() throws Exception {
        // Answers are tried in order: routes, files, app config, device lookup, registration, and
        // "{}" for everything else. Any exception becomes a 500 instead of breaking the
        // dispatcher.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getPath();
                try {
                    MockResponse routed = routes.answer(request);
                    if (routed != null) return routed;
                    if (path.startsWith("/files/")) {
                        // substring(7) drops "/files/", seven characters, so /files/a.png maps to
                        // FILES/a.png.
                        File file = new File(FILES, path.substring(7));
                        return file.isFile() ? new MockResponse().setBody(new Buffer().write(Files.readAllBytes(file.toPath())))
                                : new MockResponse().setResponseCode(404);
                    }
                    if (path.startsWith("/api/v5.0/appCfgs")) {
                        // The config names this server as the only domain and /files as the file
                        // CDN, so every download comes here.
                        return body(new JSONArray().put(new JSONObject().put("serverConfig", new JSONObject()
                                .put("domains", new JSONArray().put(server.url("/"))).put("fileCdnURL", server.url("/files").toString()))));
                    }
                    if (path.startsWith("/api/v5.0/getDeviceByUUID")) {
                        // With no device the answer is flag false, meaning no change.
                        // lastUpdatedDate is left out when the device has none, since org.json
                        // drops null values.
                        return body(device == null ? "{\"flag\":false}" : new JSONObject().put("flag", true)
                                .put("lastUpdatedDate", device.opt("lastUpdatedDate")).put("data", device));
                    }
                    // Registration answers with the device itself. With no device set, body(null)
                    // throws, and the catch turns it into a 500.
                    return body(path.startsWith("/api/v5.0/registerDevice") ? device : "{}");
                } catch (Exception e) {
                    return new MockResponse().setResponseCode(500);
                }
            }
        });
        server.start();
        // LocalServerApp reads this in onCreate, so the server has to exist before the test's app
        // is created.
        LocalServerApp.serverUrl = server.url("/").toString();
    }

    /** A 200 answer with the body (JSON or text). */
    public static MockResponse body(Object body) {
        return new MockResponse().setBody(body.toString());
    }

    public String url(String path) {
        return server.url(path).toString();
    }

    public void shutdown() throws Exception {
        // Cleared so apps in later test classes are not pointed at a stopped server.
        LocalServerApp.serverUrl = null;
        server.shutdown();
    }

    public static JSONObject asset(String name, String type, String key, int seconds) throws Exception {
        // A null key leaves AWSS3ID out, since org.json drops null values.
        return new JSONObject().put("_id", name).put("name", name).put("type", type).put("AWSS3ID", key).put("duration", seconds);
    }

    /** A paired device playing a playlist of the given assets on a blue background, with the playback bar. */
    public static JSONObject playlistDevice(JSONArray assets, JSONObject options) throws Exception {
        return new JSONObject().put("_id", "d1").put("UUID", "u1").put("accountId", "acc").put("accountStatus", true)
                .put("currentType", "playlist").put("currentPlaylistId", "p1").put("backgroundType", "color")
                .put("backgroundColor", "#1565C0").put("scale", "fit")
                .put("feature", new JSONObject().put("playbackControl", true).put("playbackControlNavBar", true))
                .put("playlist", new JSONObject().put("_id", "p1").put("name", "Test").put("assets", assets).put("options", options));
    }

    /** Copies files of stubs/server/data/files into the app's storage, as a device keeps them from an earlier load. */
    public static void stored(String... names) throws Exception {
        for (String name : names) {
            // Files.copy throws if the file is already in storage.
            Files.copy(new File(FILES, name).toPath(), new File(com.melrizo.player.util.StoragePaths.getInternalDir(), name).toPath());
        }
    }

    /** Starts the program's activity for the device set now. */
    public MainActivity start(JSONObject device) {
        // Set first, so the requests the activity makes while it starts get this device.
        this.device = device;
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Waits in real time, letting 10 ms of looper time pass each turn (frames for Glide). */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // At most 300 turns: 3 s of looper time and at least 15 s of real time. The final assert
        // fails the test if the condition never held.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    public static void play(long millis) {
        // Advances only looper time, with no real waiting, so answers still on the network may not
        // have arrived.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    public static DisplayFragment display(MainActivity activity) {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // Null while the content frame holds some other fragment.
        return fragment instanceof DisplayFragment ? (DisplayFragment) fragment : null;
    }

    /** The slide fragment a display (or the standalone display) shows now. */
    public static Fragment slide(Fragment display) {
        // Null until the display has a view.
        return display == null || display.getView() == null ? null
                : display.getChildFragmentManager().findFragmentById(R.id.content_container);
    }

    public static String slideName(Fragment slide) {
        // Null for fragments that are not slides.
        return slide instanceof AbstractSlide ? ((SlideData) ((AbstractSlide<?>) slide).getSlideData()).getName() : null;
    }
}
