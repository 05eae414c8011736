package app.splitscreen;

import static com.melrizo.player.DisplayServer.asset;
import static com.melrizo.player.DisplayServer.await;
import static com.melrizo.player.DisplayServer.display;
import static com.melrizo.player.DisplayServer.play;
import static com.melrizo.player.DisplayServer.slideName;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.melrizo.player.DisplayServer;
import com.melrizo.player.LocalServerApp;
import com.melrizo.player.view.display.DisplayFragment;
import com.melrizo.player.view.main.MainActivity;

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
 * J19 from the program's start: a split-screen asset shows its zones (a playlist and an image), each
 * in its part of the screen; it stays past its own time until its primary zone's slide ends, and
 * its play time goes to the proof-of-play records.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = LocalServerApp.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SplitScreenTest {
    private static DisplayServer server;
    private MainActivity activity;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new DisplayServer();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.shutdown();
    }

    private Fragment split() {
        return DisplayServer.slide(display(activity));
    }

    /**
     * Zones are found by their name, used as the fragment tag.
     */
    private DisplayFragment zone(String name) {
        Fragment split = split();
        return split == null ? null : (DisplayFragment) split.getChildFragmentManager().findFragmentByTag(name);
    }

    private String zoneSlide(String name) {
        return slideName(DisplayServer.slide(zone(name)));
    }

    /**
     * A full-height zone starting at x. x and width are shares of 100, so 60 and 40 split the
     * screen 6 to 4.
     */
    private static JSONObject zone(String name, int x, int width) throws Exception {
        return new JSONObject().put("name", name).put("x", x).put("y", 0).put("width", width).put("height", 100);
    }

    @Test
    public void zonesPlayTheirContentAndThePrimaryZoneTimesTheSplitScreen() throws Exception {
        JSONObject playlist = new JSONObject().put("_id", "p1").put("name", "Main").put("assets", new JSONArray()
                .put(asset("Welcome", "image", "welcome.png", 4)).put(asset("Menu", "image", "menu.png", 4)));
        JSONObject split = asset("split1", "splitScreen", null, 10).put("respectPrimaryZoneTiming", true).put("primaryZone", "main")
                .put("screenZones", new JSONArray().put(zone("main", 0, 60).put("currentType", "playlist").put("playlist", playlist))
                        .put(zone("side", 60, 40).put("currentType", "asset").put("asset", asset("Side", "image", "menu.png", 4))));
        // The device plays only this split asset; proofOfPlay turns on the playback records read
        // at the end.
        activity = server.start(new JSONObject().put("_id", "d1").put("UUID", "u1").put("accountId", "acc").put("accountStatus", true)
                .put("currentType", "asset").put("currentAssetId", "split1").put("asset", split)
                .put("feature", new JSONObject().put("proofOfPlay", true)));

        await(() -> "Welcome".equals(zoneSlide("main")) && "Side".equals(zoneSlide("side")));
        play(100); // a frame lays the zones out
        Fragment first = split();
        assertTrue(first instanceof SplitScreenFragment);
        int width = first.getView().getWidth();
        // Main's 60 of 100 gives width * 6 / 10, within a pixel for rounding. The side zone's
        // container starts at that same edge.
        assertEquals(width * 6 / 10, zone("main").getView().getWidth(), 1);
        assertEquals(width * 6 / 10, ((View) zone("side").getView().getParent()).getLeft(), 1);

        // Its own 10 s are up while the primary zone's slide (Welcome again, from 8 s) plays: it stays until that ends.
        play(10000);
        assertSame(first, split());
        // A zone (the side one has looped its 4 s image) takes its elapsed time from the running split screen's display.
        assertEquals(display(activity).getElapsedTime(), zone("side").getElapsedTime());
        // Welcome's second run ends at 12 s, so 2 s more ends the split screen.
        play(2000);
        assertNotSame(first, split());

        // The first record is device d1, asset split1, ending in 10000, the asset's own 10 s
        // rather than the about 12 s it stayed.
        String row = Files.readAllLines(new File(activity.getFilesDir(), "playback/playback.csv").toPath()).get(0);
        assertTrue(row, row.startsWith("d1,split1,") && row.endsWith(",10000"));
    }
}
