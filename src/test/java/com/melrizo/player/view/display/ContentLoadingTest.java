/*
 * Each test builds a DisplayViewModel and feeds it a DisplayData holding the first playlist from
 * the playlists.json beside DisplayServer.FILES. It collects what the model's status and progress
 * LiveData publish. setUp points the file CDN URL of the server config at a DisplayServer whose
 * route only records each requested path and returns null; the files are still served. Downloads
 * finish off the test thread, so awaitResults polls the main looper until enough results arrive.
 * states() collapses the progress events into their run of distinct states.
 */
package com.melrizo.player.view.display;

import static com.melrizo.player.DisplayServer.FILES;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import app.device.AppPreferences;
import app.slide.DisplaySlideData;
import app.slide.SlideProgressEvent;

import com.google.gson.Gson;
import com.melrizo.player.App;
import com.melrizo.player.DisplayServer;
import com.melrizo.player.util.StoragePaths;
import com.melrizo.player.view.slide.data.ImageSlideData;
import com.melrizo.player.view.slide.data.PdfSlideData;
import com.melrizo.player.view.slide.data.SlideData;
import com.melrizo.player.vo.AppConfig;
import com.melrizo.player.vo.ApplyToData;
import com.melrizo.player.vo.Assets;
import com.melrizo.player.vo.DeviceConfig;
import com.melrizo.player.vo.DeviceData;
import com.melrizo.player.vo.DisplayData;
import com.melrizo.player.vo.Playlists;
import com.melrizo.player.vo.ServerConfig;

import core.CoreDependencies;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileReader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * J11 through DisplayViewModel: the stand-in's example playlist (two images and a PDF stored as
 * page images) is downloaded from the file CDN into the app's storage with the progress states
 * the view model publishes; a file that cannot be had is retried as DisplayViewModel says; a slide
 * the device's tags exclude is left out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = App.class)
public class ContentLoadingTest {
    private DisplayServer server;
    /**
     * Synchronized because the route adds to it while the test thread reads it.
     */
    private final List<String> requested = Collections.synchronizedList(new ArrayList<>());
    /**
     * Filled by observeForever callbacks, which LiveData delivers on the main thread, the same
     * thread the test reads from.
     */
    private final List<DisplaySlideData> results = new ArrayList<>();
    private final List<SlideProgressEvent> progress = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = new DisplayServer();
        server.routes = request -> {
            requested.add(request.getPath());
            return null;
        };
        DeviceConfig config = new DeviceConfig();
        config.serverConfig = new ServerConfig();
        // File requests land under /files/<name>, as the assertions on "/files/missing.png" show.
        config.serverConfig.fileCdnURL = server.url("/files");
        // Applied before any view model exists, so every download in the test uses this URL.
        App.getInstance().serverConfigManager.applyConfig(config);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private static Playlists examplePlaylist() throws Exception {
        try (FileReader reader = new FileReader(new File(FILES.getParent(), "playlists.json"))) {
            // The file holds a JSON array of playlists; only the first is used.
            return new Gson().fromJson(reader, Playlists[].class)[0];
        }
    }

    private static DisplayData display(Playlists playlist, String... deviceTags) {
        DisplayData data = new DisplayData();
        data.currentType = "playlist";
        data.playlist = playlist;
        data.deviceData = new DeviceData();
        data.deviceData.deviceId = "device-1";
        // These tags are matched against a slide's applyToData when choosing slides.
        data.deviceData.tags = Arrays.asList(deviceTags);
        return data;
    }

    /** Creates the view model as the display does, with the download status shown. */
    private DisplayViewModel start(DisplayData data, int retrySeconds) {
        AppPreferences preferences = new AppPreferences(App.getInstance());
        preferences.setDownloadingStatusEnabled(true);
        DisplayViewModel model = new DisplayViewModel(App.getInstance(), new CoreDependencies(),
                App.getInstance().appUpdater, preferences, data, true, true);
        // The observers are attached before create(), so the first results and progress events are
        // not missed.
        model.statusLiveData.observeForever(results::add);
        model.progressLiveData.observeForever(progress::add);
        model.create();
        AppConfig config = new AppConfig();
        // The retry test passes 0 so its five retries fit inside awaitResults' 20 s limit.
        config.downloadRetryInterval = retrySeconds;
        model.setConfig(config);
        return model;
    }

    private void awaitResults(int count) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        // Each pass idles the main looper so values posted from download threads reach the
        // observers, then sleeps 20 ms.
        while (results.size() < count && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // One last idle counts values posted just at the deadline before the count is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("results: " + results.size(), results.size() >= count);
    }

    private static List<Integer> states(List<SlideProgressEvent> events) {
        List<Integer> states = new ArrayList<>();
        for (SlideProgressEvent event : events) {
            // Adjacent repeats are dropped, e.g. 0,0,1,1,2,1 becomes 0,1,2,1; a state that recurs
            // later is kept.
            if (states.isEmpty() || states.get(states.size() - 1) != event.state) states.add(event.state);
        }
        return states;
    }

    @Test
    public void examplePlaylistIsDownloadedIntoStorageWithProgress() throws Exception {
        start(display(examplePlaylist()), 30);
        awaitResults(1);

        DisplaySlideData result = results.get(0);
        assertFalse(result.hasFailed);
        assertEquals(3, result.dataList.size());
        assertEquals("image durations and two 5 s pages", 30000, result.totalDataTimes);
        assertTrue(result.dataList.get(0) instanceof ImageSlideData);
        PdfSlideData pdf = (PdfSlideData) result.dataList.get(2);
        assertEquals(2, pdf.pageCount);
        // Every stored copy, including the PDF's two page images, must be byte-for-byte equal to
        // its source in FILES.
        for (String name : new String[]{"welcome.png", "menu.png", "brochure.pdf", "brochure-page1.png", "brochure-page2.png"}) {
            File stored = new File(StoragePaths.getInternalDir(), name);
            assertArrayEquals(name, Files.readAllBytes(new File(FILES, name).toPath()), Files.readAllBytes(stored.toPath()));
        }
        // getPageFile is zero-based: page index 1 is the second page image.
        assertEquals(new File(StoragePaths.getInternalDir(), "brochure-page2.png"), pdf.getPageFile(1));

        // Preparing (files missing), then bytes and asset-loaded events; index counts the assets
        // done before, count all the assets.
        assertEquals(Arrays.asList(0, 1, 2, 1, 2, 1, 2), states(progress));
        // Each asset-loaded event reports count 3, and its index equals the assets finished before
        // it, so the three events give 0, 1, 2.
        List<Integer> loaded = new ArrayList<>();
        for (SlideProgressEvent event : progress) {
            if (event.state == 2) {
                assertEquals(3, event.count);
                loaded.add(event.index);
            }
        }
        assertEquals(Arrays.asList(0, 1, 2), loaded);
        // The second-to-last event is taken as the final byte event before the last asset-loaded
        // one; it must be complete, with all bytes done.
        SlideProgressEvent last = progress.get(progress.size() - 2);
        assertEquals(1f, last.progress, 0f);
        assertEquals(last.totalBytes, last.bytesDone);
    }

    @Test
    public void storedFilesAreUsedWithoutPreparingOrDownloading() throws Exception {
        start(display(examplePlaylist()), 30);
        awaitResults(1);
        // Downloads so far; a second model finding the files in storage must add no requests.
        int downloads = requested.size();
        // Clears the first model's events so only the second model's are checked.
        progress.clear();

        start(display(examplePlaylist()), 30);
        awaitResults(2);
        assertFalse(results.get(1).hasFailed);
        assertEquals(downloads, requested.size());
        assertEquals("no preparing state", Arrays.asList(2), states(progress));
    }

    @Test
    public void unreachableFileIsRetriedFiveTimes() throws Exception {
        Playlists playlist = examplePlaylist();
        // Points the second asset at a file name the server has no file for.
        playlist.assets.get(1).AWSS3ID = "missing.png";
        start(display(playlist), 0);
        awaitResults(6);
        // Waits, then idles again, so a seventh result would be counted if one came.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("first load and five retries", 6, results.size());
        assertTrue(results.get(5).hasFailed);
        assertEquals("2 slides play, the failed one too", 3, results.get(5).dataList.size());
        // One request for the first load and one for each of the five retries.
        assertEquals(6, Collections.frequency(requested, "/files/missing.png"));
        // Files already downloaded are not fetched again on retries.
        assertEquals("the other files come once", 1, Collections.frequency(requested, "/files/welcome.png"));
    }

    @Test
    public void slidesTheDeviceTagsExcludeAreLeftOut() throws Exception {
        Playlists playlist = examplePlaylist();
        Assets lobbyOnly = playlist.assets.get(0);
        lobbyOnly.applyToData = new ApplyToData();
        // "in" with type "tag" and the tag "lobby" keeps this slide only on lobby devices; the
        // device is tagged "kitchen", so Welcome is dropped and its file never requested.
        lobbyOnly.applyToData.currentApplyTo = "in";
        lobbyOnly.applyToData.currentType = "tag";
        lobbyOnly.applyToData.currentTags = Collections.singletonList("lobby");
        start(display(playlist, "kitchen"), 30);
        awaitResults(1);

        List<String> names = new ArrayList<>();
        for (Object slide : results.get(0).dataList) names.add(((SlideData) slide).getName());
        assertEquals(Arrays.asList("Menu", "Brochure"), names);
        assertFalse(requested.contains("/files/welcome.png"));
    }
}
