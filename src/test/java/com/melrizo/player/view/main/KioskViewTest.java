/*
 * Checks an interactive kiosk layered over an image under Robolectric: the server supplies a
 * device whose current asset is an app of type interactiveKiosk. The test taps the window's decor
 * view, presses the nav bar's labelled buttons and drives the shadow WebView. The route stores the
 * body of each updateDeviceInfo request in deviceInfo, which is how the volume report is seen. The
 * steps run in a fixed order: the first tap, then history navigation, then Home closing the kiosk
 * and sending the volume, then a tap and a load of the returned URL closing it, and last a tap
 * left to the timeout.
 */
package com.melrizo.player.view.main;

import static com.melrizo.player.DisplayServer.asset;
import static com.melrizo.player.DisplayServer.await;
import static com.melrizo.player.DisplayServer.display;
import static com.melrizo.player.DisplayServer.play;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.melrizo.player.DisplayServer;
import com.melrizo.player.LocalServerApp;
import com.melrizo.player.view.kioskplayer.KioskNavLayout;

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
 * J21 from the program's start: a device plays an interactive kiosk (an image under a kiosk
 * page). A tap shows the page, the bar's back/forward/home act on it, a page at the returned URL
 * closes it, and the kiosk hides itself after its timeout; a volume changed while it shows goes
 * to the server as it hides.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = LocalServerApp.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class KioskViewTest {
    private static DisplayServer server;
    /**
     * Volatile because the server thread writes it and the test thread reads it in awaits; it
     * holds only the latest request body.
     */
    private static volatile String deviceInfo;
    /**
     * Set once the display reports the kiosk as enabled; child and press search only its direct
     * children.
     */
    private KioskView kiosk;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new DisplayServer();
        server.routes = request -> {
            // Records the body and returns null for every path, so this route answers nothing
            // itself.
            if (request.getPath().startsWith("/api/v5.0/updateDeviceInfo")) deviceInfo = request.getBody().readUtf8();
            return null;
        };
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.shutdown();
    }

    private <T extends View> T child(Class<T> type) {
        // Returns the first direct child of the given type, or null if there is none; deeper
        // descendants are not searched.
        for (int i = 0; i < kiosk.getChildCount(); i++) {
            if (type.isInstance(kiosk.getChildAt(i))) return type.cast(kiosk.getChildAt(i));
        }
        return null;
    }

    private void press(String word) {
        ViewGroup bar = child(KioskNavLayout.class);
        // Clicks every bar child whose text equals the word, and nothing when none match; each
        // child is cast to TextView, so a child of another type would throw.
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (word.contentEquals(((TextView) bar.getChildAt(i)).getText())) bar.getChildAt(i).performClick();
        }
    }

    private void tap(View root) {
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point, 50 ms apart, make one tap at (100, 100).
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 100, 100, 0));
        play(400);
    }

    @Test
    public void tapShowsKioskPageNavActsReturnedUrlAndTimeoutHideIt() throws Exception {
        String page = server.url("/kiosk/start"), next = server.url("/kiosk/next");
        // The kiosk plays over the Welcome image, opens /kiosk/start, has kioskTimeout 3 and
        // returnedUrl /kiosk/done, and its navigationConfig asks for the volume control.
        JSONObject app = asset("Kiosk", "app", null, 0).put("mAppType", "interactiveKiosk")
                .put("kioskPlayBackType", "asset").put("kioskAsset", asset("Welcome", "image", "welcome.png", 30))
                .put("kioskUrl", page).put("kioskTimeout", 3).put("returnedUrl", "/kiosk/done")
                .put("navigationConfig", new JSONObject().put("showVolume", true));
        MainActivity activity = server.start(DisplayServer.playlistDevice(new JSONArray(), null)
                .put("currentType", "asset").put("currentAssetId", "Kiosk").put("asset", app));
        await(() -> display(activity) != null && display(activity).getKioskView().isKioskEnabled());
        kiosk = display(activity).getKioskView();
        View root = activity.getWindow().getDecorView();
        // The kiosk is enabled but stays hidden until a tap.
        assertFalse(kiosk.isKioskVisible());

        tap(root);
        assertTrue(kiosk.isKioskVisible());
        WebView web = child(WebView.class);
        assertEquals(page, shadowOf(web).getLastLoadedUrl());
        // The page's history: the start page, then a link followed from it.
        shadowOf(web).pushEntryToHistory(page);
        shadowOf(web).pushEntryToHistory(next);
        press("Back");
        assertEquals(page, web.getUrl());
        press("Forward");
        assertEquals(next, web.getUrl());
        // The volume changed while the page shows (9 of 15) goes to the server as it hides.
        ((AudioManager) activity.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_MUSIC, 9, 0);
        // Home hides the kiosk; the await then expects volume 60 in the latest device info, since
        // 9 of 15 is 60 percent.
        press("Home");
        assertFalse(kiosk.isKioskVisible());
        await(() -> deviceInfo != null && deviceInfo.contains("\"volume\":60"));

        tap(root);
        // Looked up again after the tap rather than reusing the earlier reference.
        web = child(WebView.class);
        // Runs the shadow's successful page-load callbacks before the returned URL is loaded.
        shadowOf(web).performSuccessfulPageLoadClientCallbacks();
        // The path matches returnedUrl /kiosk/done with a query added, and loading it must close
        // the kiosk.
        web.loadUrl(server.url("/kiosk/done?ok"));
        play(10);
        assertFalse(kiosk.isKioskVisible());

        tap(root);
        assertTrue(kiosk.isKioskVisible());
        // With no further input, the kioskTimeout of 3 hides the kiosk on its own.
        await(() -> !kiosk.isKioskVisible());
    }
}
