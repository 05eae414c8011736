/*
 * Drives a kiosk session end to end under Robolectric: a local DisplayServer serves a device whose
 * playlist holds one image, and it answers the menu asset lookup. The activity's HostBridge loads
 * a session with three players, and the test plays each one in turn. After each play call the test
 * awaits changes in the fragment tree, read through shown, and in the music manager's suspended
 * flag, read through musicSuspended. The order matters: each player must end on its one-second
 * timer before the next one starts, so the display is running and the music is resumed before the
 * next set of checks.
 */
package com.melrizo.player.view.main;

import static com.melrizo.player.DisplayServer.asset;
import static com.melrizo.player.DisplayServer.await;
import static com.melrizo.player.DisplayServer.body;
import static com.melrizo.player.DisplayServer.display;
import static com.melrizo.player.DisplayServer.play;
import static com.melrizo.player.DisplayServer.slide;
import static com.melrizo.player.DisplayServer.slideName;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;

import androidx.fragment.app.Fragment;

import app.backgroundmusic.BackgroundMusicManager;
import app.kiosk.WebPageFragment;

import com.melrizo.player.App;
import com.melrizo.player.DisplayServer;
import com.melrizo.player.LocalServerApp;
import com.melrizo.player.R;
import com.melrizo.player.util.HostBridge;
import com.melrizo.player.vo.KioskSession;

import java.lang.reflect.Field;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * J22 from the program's start: a page's bridge (MainActivity.hostBridge) opens a kiosk session
 * over the device's content. Its content player shows the asset the server gives (cached), its
 * web-link player the page, its intent player starts the other app; while a player plays, the
 * content holds and the music is suspended, and each player ends on its stop timer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = LocalServerApp.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class KioskSessionTest {
    /**
     * Shared by the whole class: it is started once before the first test and shut down after the
     * last, so its routes hold throughout.
     */
    private static DisplayServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new DisplayServer();
        // Only paths starting with /api/assets/menu get an answer, which is a one-item array
        // holding the menu image; every other path gets null from this route.
        server.routes = request -> request.getPath().startsWith("/api/assets/menu")
                ? body(new JSONArray().put(asset("menu", "image", "menu.png", 30))) : null;
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.shutdown();
    }

    private static boolean musicSuspended(MainActivity activity) throws Exception {
        // Reads BackgroundMusicManager's suspended field by reflection; setAccessible lets the
        // read work whatever the field's access, and a renamed field makes getDeclaredField throw,
        // failing the test.
        Field suspended = BackgroundMusicManager.class.getDeclaredField("suspended");
        suspended.setAccessible(true);
        return suspended.getBoolean(activity.viewModel.backgroundMusicManager);
    }

    /** What the session's player with this id shows, or null while there is no such player. */
    private static Fragment shown(MainActivity activity, String id) {
        // Walks three levels: the session fragment tagged page, its player tagged page_ plus the
        // id (page_menu for id menu), then that player's child in content_container. A null at any
        // level yields null, which the awaits use to see that a player has ended.
        Fragment session = activity.getSupportFragmentManager().findFragmentByTag("page");
        Fragment player = session == null ? null : session.getChildFragmentManager().findFragmentByTag("page_" + id);
        return player == null ? null : player.getChildFragmentManager().findFragmentById(R.id.content_container);
    }

    @Test
    public void pageSessionPlaysContentLinkAndAppEachUntilItsTimer() throws Exception {
        // The app link is an intent: URI naming com.example.other; further down it is parsed with
        // Intent.URI_INTENT_SCHEME to register a matching activity.
        String link = server.url("/kiosk/page"), app = "intent:#Intent;package=com.example.other;end";
        MainActivity activity = server.start(DisplayServer.playlistDevice(
                new JSONArray().put(asset("Welcome", "image", "welcome.png", 30)), null));
        // Waits until the playlist's own content runs, so the later checks can see it pause and
        // resume.
        await(() -> display(activity) != null && display(activity).isRunning());
        HostBridge bridge = activity.hostBridge;
        // Three players: one asset by id, answered by the menu route above, and two links, one an
        // http page on the local server and one an intent URI.
        KioskSession session = bridge.loadMedias("page", new JSONObject().put("id", "s1").put("args", new JSONArray()
                .put(new JSONObject().put("type", "asset").put("id", "menu"))
                .put(new JSONObject().put("type", "link").put("id", "web").put("url", link))
                .put(new JSONObject().put("type", "link").put("id", "app").put("url", app))));
        play(10);

        // The duration of 1 is the stop timer that the null await below waits out.
        bridge.playMedia(session, new JSONObject("{\"id\":\"menu\",\"duration\":1}"));
        await(() -> "menu".equals(slideName(slide(shown(activity, "menu")))));
        assertFalse(display(activity).isRunning());
        assertTrue(musicSuspended(activity));
        // The cache DAO is queried on a separate executor thread, and get() blocks for the result;
        // reading back the asset's name shows the server's answer was cached.
        assertEquals("menu", Executors.newSingleThreadExecutor().submit(() ->
                App.getInstance().cacheDatabase.cacheDao().findCacheObject("menu", 2).toAsset().name).get());
        // Once the timer fires, the player is gone, and both the display and the music come back.
        await(() -> shown(activity, "menu") == null);
        assertTrue(display(activity).isRunning());
        assertFalse(musicSuspended(activity));

        bridge.playMedia(session, new JSONObject("{\"id\":\"web\",\"duration\":1}"));
        // instanceof is also false while shown returns null, so this waits for the page fragment
        // itself.
        await(() -> shown(activity, "web") instanceof WebPageFragment);
        // The shadow WebView records the last URL loaded, which must be the link unchanged.
        assertEquals(link, shadowOf(((WebPageFragment) shown(activity, "web")).getWebView()).getLastLoadedUrl());
        assertTrue(musicSuspended(activity));
        await(() -> shown(activity, "web") == null);
        assertFalse(musicSuspended(activity));

        // This ResolveInfo registers com.example.other/Main for exactly the intent the URI parses
        // to, so the package manager has a target to start.
        ResolveInfo other = new ResolveInfo();
        other.activityInfo = new ActivityInfo();
        other.activityInfo.packageName = "com.example.other";
        other.activityInfo.name = "Main";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(Intent.parseUri(app, Intent.URI_INTENT_SCHEME), other);
        // A duration of 60 keeps the stop timer from firing during the remaining assertions.
        bridge.playMedia(session, new JSONObject("{\"id\":\"app\",\"duration\":60}"));
        assertEquals("com.example.other", shadowOf(activity).getNextStartedActivity().getPackage());
        // Leaving for the other app is recorded as a user exit.
        assertTrue(App.getInstance().userExitManager.isUserExit());
    }
}
