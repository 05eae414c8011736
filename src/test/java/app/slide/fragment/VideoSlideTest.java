/*
 * Runs the full app against one DisplayServer shared by both tests. It serves a playlist whose
 * video and Vimeo assets each last 5 seconds, and each test checks which URI the VideoView's
 * ExoPlayer has loaded or whether the missing-file placeholder shows. The route answers only paths
 * starting with /vimeo/42 and returns null for every other path.
 */
package app.slide.fragment;

import static com.melrizo.player.DisplayServer.asset;
import static com.melrizo.player.DisplayServer.await;
import static com.melrizo.player.DisplayServer.body;
import static com.melrizo.player.DisplayServer.display;
import static com.melrizo.player.DisplayServer.play;
import static com.melrizo.player.DisplayServer.slide;
import static com.melrizo.player.DisplayServer.slideName;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.exoplayer2.MediaItem;
import com.melrizo.player.DisplayServer;
import com.melrizo.player.LocalServerApp;
import com.melrizo.player.R;
import com.melrizo.player.util.StoragePaths;
import com.melrizo.player.view.main.MainActivity;
import com.melrizo.player.view.main.VideoView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;

/**
 * J16 from the program's start: a playlist's video asset plays its stored file in ExoPlayer, and a
 * Vimeo asset the video file its Vimeo page names (the stand-in answers the page); a missing file
 * or a page without one shows the missing-file text.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = LocalServerApp.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoSlideTest {
    private static DisplayServer server;
    private MainActivity activity;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new DisplayServer();
        // The JSON nests the file at request.files.progressive[0].url, pointing at a video on this
        // same server.
        server.routes = request -> !request.getPath().startsWith("/vimeo/42") ? null
                : body(new JSONObject().put("request", new JSONObject().put("files", new JSONObject().put("progressive",
                        new JSONArray().put(new JSONObject().put("url", server.url("/files/vimeo.mp4")))))));
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.shutdown();
    }

    private Fragment slide() {
        return DisplayServer.slide(display(activity));
    }

    /**
     * Returns the current media item's URI, or null until there is a VideoSlideFragment with a
     * view, a VideoView child, a player and an item, so await can poll it; the Vimeo slide passes
     * this check too.
     */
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
        // The file is in storage already, as a device keeps it from an earlier load.
        Files.write(new File(StoragePaths.getInternalDir(), "clip.mp4").toPath(), new byte[]{0, 0, 0, 24});
        // The Vimeo asset has no stored file; its url points at the route set up above.
        activity = server.start(DisplayServer.playlistDevice(new JSONArray().put(asset("Clip", "video", "clip.mp4", 5))
                .put(asset("Tour", "vimeo", null, 5).put("url", server.url("/vimeo/42"))), null));
        await(() -> "Clip".equals(slideName(slide())));
        // Checks the exact class, so a subclass such as the Vimeo fragment would fail here.
        assertEquals(VideoSlideFragment.class, slide().getClass());
        await(() -> playing() != null);
        assertEquals(new File(StoragePaths.getInternalDir(), "clip.mp4").getAbsolutePath(), playing());

        // Moving past Clip's 5 seconds brings up the Tour asset.
        play(5000);
        assertTrue(slide() instanceof VimeoSlideFragment);
        await(() -> playing() != null);
        // The URI played comes from the page's JSON, not from the page URL.
        assertEquals(server.url("/files/vimeo.mp4"), playing());
    }

    private boolean showsMissing() {
        // Each step checks for null, because the slide and its view may not exist yet while await
        // polls.
        View text = slide() == null || slide().getView() == null ? null : slide().getView().findViewById(R.id.placeholder_text);
        return text != null && text.isShown() && ((TextView) text).getText().toString().contains(activity.getString(R.string.file_missing_message));
    }

    @Test
    public void missingVideoFileAndVimeoPageWithoutFileShowTheMissingFileText() throws Exception {
        // nosuch.mp4 is never written, and /vimeo/none does not match the route, so neither slide
        // has a file to play.
        activity = server.start(DisplayServer.playlistDevice(new JSONArray().put(asset("Gone", "video", "nosuch.mp4", 5))
                .put(asset("Empty", "vimeo", null, 5).put("url", server.url("/vimeo/none"))), null));
        await(() -> "Gone".equals(slideName(slide())));
        await(this::showsMissing);
        play(5000);
        assertTrue(slide() instanceof VimeoSlideFragment);
        await(this::showsMissing);
    }
}
