package com.melrizo.player.view.display;

import static com.melrizo.player.DisplayServer.asset;
import static com.melrizo.player.DisplayServer.await;
import static com.melrizo.player.DisplayServer.body;
import static com.melrizo.player.DisplayServer.play;
import static com.melrizo.player.DisplayServer.playlistDevice;
import static com.melrizo.player.DisplayServer.stored;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.backgroundmusic.DisplayMusicPlayer;
import app.slide.fragment.BlankSlideFragment;
import app.slide.fragment.ErrorSlideFragment;
import app.slide.fragment.ImageSlideFragment;
import app.slide.fragment.PdfSlideFragment;

import com.melrizo.player.App;
import com.melrizo.player.DisplayServer;
import com.melrizo.player.LocalServerApp;
import com.melrizo.player.R;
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

import java.lang.reflect.Field;
import java.time.Instant;
import java.util.concurrent.TimeUnit;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

/**
 * J12, J13, J14, J17, J18 from the program's start: a paired device with a playlist shows it in a
 * DisplayFragment, each slide for its duration, looping; the bar's next and play/pause act; the
 * device's background colour and the playlist's music URL apply; a missing file shows its
 * placeholder text and an unsupported asset the error slide; play-every slides take their turns
 * after each regular slide (a blank one when they are all there is); a schedule plays its item
 * active now, and the next one in its time.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = LocalServerApp.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DisplayPlaybackTest {
    /**
     * One server for the whole class, started once and shut down after the last test.
     */
    private static DisplayServer server;
    private MainActivity activity;

    private void start(JSONArray assets, JSONObject options) throws Exception {
        // The files are in storage already, as a device keeps them from an earlier load.
        stored("welcome.png", "menu.png", "brochure.pdf", "brochure-page1.png", "brochure-page2.png");
        activity = server.start(playlistDevice(assets, options));
    }

    @BeforeClass
    public static void startServer() throws Exception {
        server = new DisplayServer();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.shutdown();
    }

    @After
    public void resetSchedulers() {
        // Drops the computation scheduler one test installs, so later tests use the real one.
        RxJavaPlugins.reset();
    }

    private DisplayFragment display() {
        return DisplayServer.display(activity);
    }

    private Fragment slide() {
        return DisplayServer.slide(display());
    }

    private String slideName() {
        return DisplayServer.slideName(slide());
    }

    @Test
    public void playlistPlaysByDurationsLoopsAndTheBarPausesAndSkips() throws Exception {
        start(new JSONArray().put(asset("Welcome", "image", "welcome.png", 6)).put(asset("Menu", "image", "menu.png", 9))
                        .put(asset("Brochure", "pdf", "brochure.pdf", 4).put("pages", new JSONArray().put("brochure-page1.png").put("brochure-page2.png"))),
                new JSONObject().put("backgroundAudioType", "url").put("backgroundAudio", "http://127.0.0.1:9/music.mp3"));
        await(() -> "Welcome".equals(slideName()));
        assertTrue(slide() instanceof ImageSlideFragment);
        // The placeholder text is the failure message; its container must be hidden for a stored
        // file.
        assertEquals(((TextView) slide().getView().findViewById(R.id.placeholder_text)).getText().toString(),
                View.GONE, slide().getView().findViewById(R.id.placeholder_container).getVisibility());

        // J18: the device's colour behind the slides, the playlist's music URL playing.
        ImageView background = display().getView().findViewById(R.id.background_image);
        assertEquals(View.VISIBLE, background.getVisibility());
        await(() -> background.getDrawable() instanceof ColorDrawable);
        assertEquals(0xFF1565C0, ((ColorDrawable) background.getDrawable()).getColor());
        assertTrue(((DisplayMusicPlayer) display().getView().findViewById(R.id.music_player)).isActive());

        // Welcome's 6 s.
        play(6000);
        assertEquals("Menu", slideName());
        play(9000);
        assertTrue(slide() instanceof PdfSlideFragment);
        // The PDF's 4 is per page: two pages of 4 s make 8000 ms before the loop.
        play(8000);
        assertEquals("loops", "Welcome", slideName());

        // The bar: next skips at once, play/pause holds the slide past its time.
        PlaybackControlNavView bar = display().getView().findViewById(R.id.playback_nav);
        bar.getChildAt(2).performClick();
        assertEquals("Menu", slideName());
        assertEquals(View.VISIBLE, bar.getVisibility());
        bar.getChildAt(1).performClick();
        // Play/pause has stopped the display.
        assertTrue(!display().isRunning());
        // 20 s paused, well past Menu's 9 s, and Menu still shows.
        play(20000);
        assertEquals("Menu", slideName());
        bar.getChildAt(1).performClick();
        // Menu had played no time before the pause, so its full 9 s plus 100 ms margin brings the
        // PDF.
        play(9100);
        assertTrue(slide() instanceof PdfSlideFragment);
    }

    /**
     * A PDF without a time shows each page for the app's slide duration, then the playlist goes on.
     * The pages' clock is the test's, so a page time of 0 cannot flood the main looper.
     */
    @Test
    public void pdfPagesWithoutATimeTakeTheSlideDuration() throws Exception {
        // 3 s per page for a PDF whose duration is 0.
        App.getInstance().appPreferences.setSlideDuration(3);
        start(new JSONArray().put(asset("Welcome", "image", "welcome.png", 2)).put(asset("Brochure", "pdf", "brochure.pdf", 0)
                .put("pages", new JSONArray().put("brochure-page1.png").put("brochure-page2.png"))), null);
        await(() -> "Welcome".equals(slideName()));
        // Installed while Welcome shows, so the Brochure's page timer is created on this clock.
        TestScheduler clock = new TestScheduler();
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);
        play(2000);
        assertEquals("Brochure", slideName());

        // Paused twice on its first page, the page turns once it has played its 3 s in all (its
        // played time is on the wall clock).
        Field page = PdfSlideFragment.class.getDeclaredField("pageIndex");
        page.setAccessible(true);
        Fragment pdf = slide();
        PlaybackControlNavView bar = display().getView().findViewById(R.id.playback_nav);
        // 500 + 250 = 750 ms played in two stretches; the sleep moves the wall clock and
        // advanceTimeBy the page timer by the same amount.
        for (long played : new long[] {500, 250}) {
            play(played);
            Thread.sleep(played);
            clock.advanceTimeBy(played, TimeUnit.MILLISECONDS);
            bar.getChildAt(1).performClick();
            bar.getChildAt(1).performClick();
        }
        // 3000 - 750 = 2250 ms left on the first page.
        clock.advanceTimeBy(2250, TimeUnit.MILLISECONDS);
        // Runs what the advanced clock made due.
        play(0);
        assertEquals(1, page.get(pdf));
        // The second page waits on the test clock, so 4 s of looper time leave the Brochure
        // showing.
        play(4000);
        assertEquals("two 3 s pages", "Brochure", slideName());
        clock.advanceTimeBy(5, TimeUnit.SECONDS);
        play(2500);
        assertEquals("Welcome", slideName());
    }

    @Test
    public void missingFileShowsItsTextAndAnUnsupportedAssetTheErrorSlide() throws Exception {
        // missing.png is not stored, and "flash" is an asset type with no slide.
        start(new JSONArray().put(asset("Gone", "image", "missing.png", 5)).put(asset("Clip", "flash", "clip.swf", 5)), null);
        await(() -> "Gone".equals(slideName()));
        TextView placeholder = slide().getView().findViewById(R.id.placeholder_text);
        await(() -> placeholder.getText().toString().contains(activity.getString(R.string.file_missing_message)));

        // After Gone's 5 s the unsupported asset follows.
        play(5000);
        assertTrue(slide() instanceof ErrorSlideFragment);
        TextView error = ((ViewGroup) slide().getView()).findViewById(R.id.error_text);
        assertEquals("Unsupported asset type: flash", error.getText().toString());
    }

    /** The device's content tag rule, its page time for documents and the screen's orientation choose what plays. */
    @Test
    @Config(qualifiers = "w1280dp-h720dp-land")
    public void theDeviceTagRulePageTimeAndScreenOrientationApply() throws Exception {
        JSONArray lobby = new JSONArray().put("lobby");
        stored("welcome.png", "menu.png", "brochure.pdf", "brochure-page1.png", "brochure-page2.png");
        // Tall is portrait on a landscape screen and Cafe lacks the "lobby" tag, so only Lobby and
        // Brochure play.
        activity = server.start(playlistDevice(new JSONArray()
                        .put(asset("Lobby", "image", "welcome.png", 6).put("targetTags", lobby))
                        .put(asset("Tall", "image", "menu.png", 6).put("targetTags", lobby).put("orientation", "portrait"))
                        .put(asset("Cafe", "image", "menu.png", 6).put("targetTags", new JSONArray().put("cafe")))
                        .put(asset("Brochure", "pdf", "brochure.pdf", 6).put("targetTags", lobby)
                                .put("pages", new JSONArray().put("brochure-page1.png").put("brochure-page2.png"))),
                new JSONObject().put("orientation", "landscape"))
                .put("documentDuration", "2").put("contentTagRule", new JSONObject().put("inclusionTags",
                        new JSONObject().put("rules", new JSONArray().put(new JSONObject().put("tags", lobby))))));
        await(() -> "Lobby".equals(slideName()));
        play(6000);
        assertEquals("Brochure", slideName());
        // documentDuration "2" overrides the PDF's own 6: two pages of 2 s are 4000 ms.
        play(4000);
        assertEquals("two 2 s pages, then it loops", "Lobby", slideName());
    }

    @Test
    public void playEverySlidesTakeTheirTurnsAfterTheBlankSlideOfAPlaylistOfThemOnly() throws Exception {
        start(new JSONArray().put(asset("Menu", "image", "menu.png", 4).put("playEvery", true))
                .put(asset("Page", "image", "brochure-page1.png", 5).put("playEvery", true)), null);
        await(() -> slide() instanceof BlankSlideFragment);
        // The blank slide lasts the app's slide duration, stored in seconds.
        long blank = App.getInstance().appPreferences.getSlideDuration() * 1000L;
        play(blank);
        assertEquals("Menu", slideName());
        play(4000);
        assertTrue(slide() instanceof BlankSlideFragment);
        play(blank);
        assertEquals("Page", slideName());
    }

    /** A schedule item: the asset, daily within the time of day from..to. */
    private static JSONObject item(JSONObject asset, long from, long to) throws Exception {
        // Instant.toString() gives ISO-8601 UTC text for the epoch milliseconds.
        return asset.put("rrule", "RRULE:FREQ=DAILY").put("range", new JSONObject()
                .put("startDate", Instant.ofEpochMilli(from).toString()).put("endDate", Instant.ofEpochMilli(to).toString()));
    }

    @Test
    public void scheduleShowsItsItemActiveNowAndTheNextInItsTime() throws Exception {
        // Welcome until 15 s after the items are fetched, Menu from then on.
        long[] change = new long[1];
        server.routes = request -> {
            if (!request.getPath().startsWith("/api/v5.0/scheduleItems/s1/")) return null;
            // Fixed on the first fetch, so later fetches return the same times.
            if (change[0] == 0) change[0] = System.currentTimeMillis() + 15_000;
            // Welcome is active from 60 s before the change until it, Menu for an hour after.
            return body(new JSONArray().put(item(asset("Welcome", "image", "welcome.png", 5), change[0] - 60_000, change[0]))
                    .put(item(asset("Menu", "image", "menu.png", 5), change[0], change[0] + 3_600_000)));
        };
        stored("welcome.png", "menu.png");
        activity = server.start(playlistDevice(new JSONArray(), null).put("currentType", "schedule").put("currentScheduleId", "s1"));
        await(() -> "Welcome".equals(slideName()));
        // The change is on the wall clock, so the test waits for it in real time before advancing
        // the looper.
        Thread.sleep(Math.max(0, change[0] - System.currentTimeMillis()));
        play(60_000);
        await(() -> "Menu".equals(slideName()));
    }
}
