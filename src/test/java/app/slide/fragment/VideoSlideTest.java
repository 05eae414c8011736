package app.slide.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.backgroundmusic.DisplayMusicPlayer;

import com.melrizo.player.LocalServerApp;
import com.melrizo.player.R;
import com.melrizo.player.util.StoragePaths;
import com.melrizo.player.view.display.DisplayFragment;
import com.melrizo.player.view.main.MainActivity;
import com.melrizo.player.view.main.VideoView;
import com.google.android.exoplayer2.MediaItem;
import com.melrizo.player.view.slide.data.SlideData;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * J16 from the program's start: a playlist's video asset plays its stored file in ExoPlayer, and a
 * Vimeo asset the video file its Vimeo page names (the stand-in answers the page).
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = LocalServerApp.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoSlideTest {
    private static final File FILES = new File("stubs/server/data/files");
    private static MockWebServer server;
    private static volatile JSONObject device;
    private MainActivity activity;

    private static JSONObject asset(String name, String type, String key, int seconds) throws Exception {
        return new JSONObject().put("_id", name).put("name", name).put("type", type).put("AWSS3ID", key).put("duration", seconds);
    }

    private void start(JSONArray assets, JSONObject options) throws Exception {
        device = new JSONObject().put("_id", "d1").put("UUID", "u1").put("accountId", "acc").put("accountStatus", true)
                .put("currentType", "playlist").put("currentPlaylistId", "p1").put("backgroundType", "color")
                .put("backgroundColor", "#1565C0").put("scale", "fit")
                .put("feature", new JSONObject().put("playbackControl", true).put("playbackControlNavBar", true))
                .put("playlist", new JSONObject().put("_id", "p1").put("name", "Test").put("assets", assets).put("options", options));
        // The files are in storage already, as a device keeps them from an earlier load.
        Files.write(new File(StoragePaths.getInternalDir(), "clip.mp4").toPath(), new byte[]{0, 0, 0, 24});
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @BeforeClass
    public static void startServer() throws Exception {
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getPath();
                try {
                    if (path.startsWith("/files/")) {
                        File file = new File(FILES, path.substring(7));
                        return file.isFile() ? new MockResponse().setBody(new Buffer().write(Files.readAllBytes(file.toPath())))
                                : new MockResponse().setResponseCode(404);
                    }
                    if (path.startsWith("/vimeo/")) {
                        return new MockResponse().setBody(new JSONObject().put("request", new JSONObject().put("files",
                                new JSONObject().put("progressive", new JSONArray().put(new JSONObject()
                                        .put("url", server.url("/files/vimeo.mp4").toString()))))).toString());
                    }
                    if (path.startsWith("/api/v5.0/appCfgs")) {
                        return new MockResponse().setBody(new JSONArray().put(new JSONObject().put("serverConfig",
                                new JSONObject().put("fileCdnURL", server.url("/files").toString()))).toString());
                    }
                    if (path.startsWith("/api/v5.0/getDeviceByUUID")) {
                        return new MockResponse().setBody(new JSONObject().put("flag", true).put("data", device).toString());
                    }
                    if (path.startsWith("/api/v5.0/registerDevice")) return new MockResponse().setBody(device.toString());
                    return new MockResponse().setBody("{}");
                } catch (Exception e) {
                    return new MockResponse().setResponseCode(500);
                }
            }
        });
        server.start();
        LocalServerApp.serverUrl = server.url("/").toString();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        LocalServerApp.serverUrl = null;
        server.shutdown();
    }

    /** Waits in real time, letting 10 ms of looper time pass each turn (frames for Glide). */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    private DisplayFragment display() {
        return (DisplayFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private Fragment slide() {
        DisplayFragment display = display();
        return display == null || display.getView() == null ? null
                : display.getChildFragmentManager().findFragmentById(R.id.content_container);
    }

    private String slideName() {
        Fragment slide = slide();
        return slide instanceof AbstractSlide ? ((SlideData) ((AbstractSlide<?>) slide).getSlideData()).getName() : null;
    }

    private void play(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private String playing() {
        Fragment slide = slide();
        if (!(slide instanceof VideoSlideFragment) || slide.getView() == null) return null;
        ViewGroup container = (ViewGroup) slide.getView();
        if (container.getChildCount() == 0) return null;
        VideoView view = (VideoView) container.getChildAt(0);
        MediaItem item = view.getPlayer() == null ? null : view.getPlayer().getCurrentMediaItem();
        return item == null ? null : item.localConfiguration.uri.toString();
    }

    @Test
    public void videoFileAndVimeoVideoGoToExoPlayer() throws Exception {
        start(new JSONArray().put(asset("Clip", "video", "clip.mp4", 5))
                .put(asset("Tour", "vimeo", null, 5).put("url", server.url("/vimeo/42").toString())), null);
        await(() -> "Clip".equals(slideName()));
        assertEquals(VideoSlideFragment.class, slide().getClass());
        await(() -> playing() != null);
        assertEquals(new File(StoragePaths.getInternalDir(), "clip.mp4").getAbsolutePath(), playing());

        play(5000);
        assertTrue(slide() instanceof VimeoSlideFragment);
        await(() -> playing() != null);
        assertEquals(server.url("/files/vimeo.mp4").toString(), playing());
    }
}
