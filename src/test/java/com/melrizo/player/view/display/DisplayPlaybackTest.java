package com.melrizo.player.view.display;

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
import app.slide.fragment.AbstractSlide;
import app.slide.fragment.ErrorSlideFragment;
import app.slide.fragment.ImageSlideFragment;
import app.slide.fragment.PdfSlideFragment;

import com.melrizo.player.LocalServerApp;
import com.melrizo.player.R;
import com.melrizo.player.util.StoragePaths;
import com.melrizo.player.view.main.MainActivity;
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
 * J12, J13, J14, J17, J18 from the program's start: a paired device with a playlist shows it in a
 * DisplayFragment, each slide for its duration, looping; the bar's next and play/pause act; the
 * device's background colour and the playlist's music URL apply; a missing file shows its
 * placeholder text and an unsupported asset the error slide.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = LocalServerApp.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DisplayPlaybackTest {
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
        for (String name : new String[]{"welcome.png", "menu.png", "brochure.pdf", "brochure-page1.png", "brochure-page2.png"}) {
            Files.copy(new File(FILES, name).toPath(), new File(StoragePaths.getInternalDir(), name).toPath());
        }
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

    @Test
    public void playlistPlaysByDurationsLoopsAndTheBarPausesAndSkips() throws Exception {
        start(new JSONArray().put(asset("Welcome", "image", "welcome.png", 6)).put(asset("Menu", "image", "menu.png", 9))
                        .put(asset("Brochure", "pdf", "brochure.pdf", 4).put("pages", new JSONArray().put("brochure-page1.png").put("brochure-page2.png"))),
                new JSONObject().put("backgroundAudioType", "url").put("backgroundAudio", "http://127.0.0.1:9/music.mp3"));
        await(() -> "Welcome".equals(slideName()));
        assertTrue(slide() instanceof ImageSlideFragment);
        assertEquals(((TextView) slide().getView().findViewById(R.id.placeholder_text)).getText().toString(),
                View.GONE, slide().getView().findViewById(R.id.placeholder_container).getVisibility());

        // J18: the device's colour behind the slides, the playlist's music URL playing.
        ImageView background = display().getView().findViewById(R.id.background_image);
        assertEquals(View.VISIBLE, background.getVisibility());
        await(() -> background.getDrawable() instanceof ColorDrawable);
        assertEquals(0xFF1565C0, ((ColorDrawable) background.getDrawable()).getColor());
        assertTrue(((DisplayMusicPlayer) display().getView().findViewById(R.id.music_player)).isActive());

        play(6000);
        assertEquals("Menu", slideName());
        play(9000);
        assertTrue(slide() instanceof PdfSlideFragment);
        play(8000);
        assertEquals("loops", "Welcome", slideName());

        // The bar: next skips at once, play/pause holds the slide past its time.
        PlaybackControlNavView bar = display().getView().findViewById(R.id.playback_nav);
        bar.getChildAt(2).performClick();
        assertEquals("Menu", slideName());
        assertEquals(View.VISIBLE, bar.getVisibility());
        bar.getChildAt(1).performClick();
        assertTrue(!display().isRunning());
        play(20000);
        assertEquals("Menu", slideName());
        bar.getChildAt(1).performClick();
        play(9100);
        assertTrue(slide() instanceof PdfSlideFragment);
    }

    @Test
    public void missingFileShowsItsTextAndAnUnsupportedAssetTheErrorSlide() throws Exception {
        start(new JSONArray().put(asset("Gone", "image", "missing.png", 5)).put(asset("Clip", "flash", "clip.swf", 5)), null);
        await(() -> "Gone".equals(slideName()));
        TextView placeholder = slide().getView().findViewById(R.id.placeholder_text);
        await(() -> placeholder.getText().toString().contains(activity.getString(R.string.file_missing_message)));

        play(5000);
        assertTrue(slide() instanceof ErrorSlideFragment);
        TextView error = ((ViewGroup) slide().getView()).findViewById(R.id.error_text);
        assertEquals("Unsupported asset type: flash", error.getText().toString());
    }
}
