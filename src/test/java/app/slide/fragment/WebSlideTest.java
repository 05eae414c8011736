/*
 * Starts the app through a shared DisplayServer with a playlist of one web asset, then inspects
 * the display's WebView through Robolectric shadows. Each test looks at one thing: the URL loaded,
 * the JavaScript evaluated, the Android bridge, or the WebView count after a render crash. start
 * waits until a WebView exists, and any RxJava scheduler override is undone after each test.
 */
package app.slide.fragment;

import static com.melrizo.player.DisplayServer.asset;
import static com.melrizo.player.DisplayServer.await;
import static com.melrizo.player.DisplayServer.display;
import static com.melrizo.player.DisplayServer.play;
import static com.melrizo.player.DisplayServer.slide;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.melrizo.player.App;
import com.melrizo.player.DisplayServer;
import com.melrizo.player.LocalServerApp;
import com.melrizo.player.view.base.PlayerWebView;
import com.melrizo.player.view.main.MainActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import java.util.concurrent.TimeUnit;

/**
 * J15 from the program's start: a web asset's page loads with the URL its slide builds; once the
 * page has loaded the slide's script (with the 2FA code in its template) and the code reach it, and
 * a bridge message from the page reaches the host. The experimental-WebView setting shows the page
 * in the player's own WebView.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = LocalServerApp.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WebSlideTest {
    private static DisplayServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new DisplayServer();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.shutdown();
    }

    /**
     * The crash test swaps the computation scheduler for a TestScheduler; resetting here keeps
     * later tests on real schedulers.
     */
    @After
    public void resetSchedulers() {
        RxJavaPlugins.reset();
    }

    /**
     * Returns only once the display exists and holds a WebView, so callers can use it at once.
     */
    private MainActivity start(JSONObject page) throws Exception {
        MainActivity activity = server.start(DisplayServer.playlistDevice(new JSONArray().put(page), null));
        await(() -> display(activity) != null && display(activity).getWebView() != null);
        return activity;
    }

    @Test
    public void pageGetsItsUrlScriptAndCodeAndItsMessageReachesTheHost() throws Exception {
        String url = server.url("/files/page.html?lang=en");
        MainActivity activity = start(asset("Page", "web", null, 30).put("url", url).put("scale", "2")
                .put("canResumeOnNextPlay", true).put("hostMessaging", true)
                .put("script", "show('{code}')").put("recordTwoFA", "{code}").put("twoFASecret", "12345678901234567890")
                .put("javascriptDelayExecute", 1).put("javascriptDelay2FAExecute", 2));
        assertEquals(NativeWebSlideFragment.class, slide(display(activity)).getClass());
        WebView web = display(activity).getWebView();
        // The slide appends its parameters after the page's own query with &, resumeOnNextPlay
        // before scale.
        assertEquals(url + "&resumeOnNextPlay=true&scale=2", shadowOf(web).getLastLoadedUrl());

        // Shadow WebViews load nothing, so the page-finished callback is fired by hand to start
        // the script injection.
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        // The host setup script is evaluated at once, while the slide script and the code arrive
        // later, after their delays.
        assertTrue(shadowOf(web).getLastEvaluatedJavascript().contains("window.onHostReady"));
        // The {code} placeholder in the script is replaced by a six-digit code.
        await(() -> shadowOf(web).getLastEvaluatedJavascript().matches("show\\('\\d{6}'\\)"));
        // The same code is also assigned to window.recordTwoFA in its own evaluation.
        await(() -> shadowOf(web).getLastEvaluatedJavascript().matches(".*window.recordTwoFA = '\\d{6}'.*"));

        // The bridge is looked up by the name Android and called by reflection with a JSON message
        // that names an event and its data.
        Object bridge = shadowOf(web).getJavascriptInterface("Android");
        bridge.getClass().getMethod("receiveMessage", String.class)
                .invoke(bridge, "{\"event\":\"sendDataToSensor\",\"data\":{\"temperature\":21}}");
        // The host side is shown to have received the message by a log line with the event name
        // and its data.
        await(() -> ShadowLog.getLogs().stream().anyMatch(log -> log.msg.equals("HostBridge::sendData sendDataToSensor {\"temperature\":21}")));
    }

    @Test
    public void experimentalWebViewSettingShowsThePageInThePlayersWebView() throws Exception {
        App.getInstance().appPreferences.setWebviewExperimental(true);
        MainActivity activity = start(asset("Page", "web", null, 30).put("url", server.url("/files/page.html")));
        assertEquals(PlayerWebSlideFragment.class, slide(display(activity)).getClass());
        assertTrue(display(activity).getWebView() instanceof PlayerWebView);
        // The URL has no query and the asset sets no scale or resume option, so it is loaded
        // unchanged.
        assertEquals(server.url("/files/page.html"), shadowOf(display(activity).getWebView()).getLastLoadedUrl());
    }

    @Test
    public void aCrashedPageComesBackInOneWebView() throws Exception {
        MainActivity activity = start(asset("Page", "web", null, 30).put("url", server.url("/files/page.html")).put("refreshInterval", 1));
        TestScheduler clock = new TestScheduler();
        // The scheduler is replaced after start, so only work scheduled from here on, such as the
        // reload after the crash, runs on this clock.
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);
        // The count before the crash; the test ends by requiring this same count.
        int count = App.getInstance().webViewMonitor.getWebViewCount();
        WebView web = display(activity).getWebView();
        shadowOf(web).getWebViewClient().onRenderProcessGone(web, null);
        // The page's refresh (each second) makes a new WebView; the reload 5 s after the crash replaces it.
        await(() -> display(activity).getWebView() != null);
        // Advancing the test clock 5 seconds fires the reload that the crash scheduled.
        clock.advanceTimeBy(5, TimeUnit.SECONDS);
        play(1);
        assertEquals(count, App.getInstance().webViewMonitor.getWebViewCount());
    }
}
