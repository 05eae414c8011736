package app.backgroundmusic;

import static com.melrizo.player.DisplayServer.body;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.melrizo.player.App;
import com.melrizo.player.DisplayServer;
import com.melrizo.player.LocalServerApp;
import com.melrizo.player.util.StoragePaths;
import com.melrizo.player.vo.Device;
import com.melrizo.player.vo.FeatureRest;

import core.CoreDependencies;
import io.reactivex.Scheduler;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.schedulers.TestScheduler;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * J23 through the program's own code. ExoPlayer does not decode under Robolectric, so the tests
 * read what each player was handed and drive its state callbacks (ready, ended) themselves.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = LocalServerApp.class)
public class BackgroundMusicTest {
    private static DisplayServer server;
    /**
     * The server thread adds paths while the test thread reads and clears them.
     */
    private static final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    /**
     * The test thread writes this flag and the server thread reads it.
     */
    private static volatile boolean changed;

    /**
     * Nothing on io runs until triggerActions or advanceTimeBy, so the test decides when fetches
     * and polls happen.
     */
    private final TestScheduler io = new TestScheduler();
    private final TestScheduler computation = new TestScheduler();

    @BeforeClass
    public static void startServer() throws Exception {
        server = new DisplayServer();
        server.routes = request -> {
            // The query is stripped so that recorded paths compare exactly.
            String path = request.getPath().replaceAll("\\?.*", "");
            requests.add(path);
            // Every path is recorded first, and only the playlist path gets an answer here.
            if (!path.equals("/api/background-music-playlist/from-asset/music-demo")) return null;
            // The stand-in's example asset, its song urls pointed at this server.
            String json = new String(Files.readAllBytes(new File(DisplayServer.FILES.getParent(), "music.json").toPath()));
            // Song URLs are made absolute on this server, so downloads and streams come back here
            // and are recorded.
            json = json.replace("\"/files/", "\"" + server.url("/files/"));
            // The changed date makes a poll see a new lastUpdated.
            if (changed) json = json.replace("2024-01-01", "2024-02-01").replace("chime-a", "chime-b");
            // Stripping the outer brackets serves a one-element array as its single object.
            return body(json.trim().replaceAll("^\\[|\\]$", ""));
        };
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.shutdown();
    }

    @Before
    public void setUp() {
        requests.clear();
        RxJavaPlugins.setComputationSchedulerHandler(s -> computation);
        // Main-scheduler work runs at once on the calling thread.
        App.getInstance().coreDependencies = new CoreDependencies() {
            @Override
            public Scheduler ioScheduler() {
                return io;
            }

            @Override
            public Scheduler mainScheduler() {
                return Schedulers.trampoline();
            }
        };
    }

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
    }

    private static Object field(Object owner, String name) throws Exception {
        // This looks only in the runtime class, so fields declared in a superclass are not found.
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    /** The file name of the song the player (or fader) was last handed. */
    private static String playing(Object player) throws Exception {
        ExoPlayer exo = (ExoPlayer) field(player, "player");
        return new File(exo.getCurrentMediaItem().localConfiguration.uri.getPath()).getName();
    }

    private static List<Playlist.PlaylistItem> songs(int count, long durationMs) {
        List<Playlist.PlaylistItem> items = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            // These files are never read. The tests only inspect what each player was handed.
            items.add(new Playlist.FileItem(durationMs, new File("/music/song" + i + ".mp3")));
        }
        return items;
    }

    private static Device device(boolean syncPlay, boolean stream) {
        Device device = new Device();
        device.syncPlay = syncPlay;
        device.feature = new FeatureRest();
        device.feature.backgroundMusic = true;
        device.feature.backgroundMusicAssetId = "music-demo";
        device.feature.backgroundMusicEnableStream = stream;
        return device;
    }

    @Test
    public void deviceMusicIsFetchedDownloadedPlayedInTurnPolledAndSuspended() throws Exception {
        BackgroundMusicManager manager = new BackgroundMusicManager(App.getInstance(), App.getInstance().appUpdater);
        manager.onDeviceUpdated(device(false, false), true);
        // This runs the playlist fetch and both downloads.
        io.triggerActions();

        // The playlist came through RestDataDomain and both songs were downloaded into storage.
        assertEquals(List.of("/api/background-music-playlist/from-asset/music-demo",
                "/files/chime-a.mp3", "/files/chime-b.mp3"), requests);
        assertTrue(new File(StoragePaths.getInternalDir(), "chime-a.mp3").length() > 0);
        assertTrue(new File(StoragePaths.getInternalDir(), "chime-b.mp3").length() > 0);

        // Simple mode: in list order, the next one when a song ends, wrapping at the end.
        SimplePlaylistPlayer player = (SimplePlaylistPlayer) field(manager, "player");
        assertEquals("chime-a.mp3", playing(player));
        player.onPlaybackStateChanged(Player.STATE_ENDED);
        assertEquals("chime-b.mp3", playing(player));
        player.onPlaybackStateChanged(Player.STATE_ENDED);
        assertEquals("chime-a.mp3", playing(player));

        // The poll after the configured 60 s finds the same lastUpdated and keeps the player.
        io.advanceTimeBy(60, TimeUnit.SECONDS);
        // Four requests means the earlier three plus one poll. The unchanged lastUpdated caused no
        // new downloads.
        assertEquals(4, requests.size());
        assertSame(player, field(manager, "player"));

        ExoPlayer exo = (ExoPlayer) field(player, "player");
        manager.setSuspended(true);
        assertFalse(exo.getPlayWhenReady());
        manager.setSuspended(false);
        assertTrue(exo.getPlayWhenReady());

        // A changed playlist (chime-b alone) that a poll brings while suspended is the one the
        // resume plays, not the paused one.
        manager.setSuspended(true);
        changed = true;
        io.advanceTimeBy(60, TimeUnit.SECONDS);
        // The flag is cleared right after the poll, so later fetches serve the original playlist.
        changed = false;
        manager.setSuspended(false);
        assertEquals("chime-b.mp3", playing(field(manager, "player")));

        // Sync play over streamed songs: the metadata lengths (2.06 s) count in ms on the clock.
        manager.onDeviceUpdated(device(true, true), true);
        io.triggerActions();
        PlaylistPlayer sync = (PlaylistPlayer) field(manager, "player");
        // 4120 ms is two songs at 2060 ms each.
        assertEquals(4120L, field(sync, "cycleMs"));
        manager.reset();
        assertNull(field(manager, "player"));
    }

    @Test
    public void streamTurnedOnAloneReloadsTheSongsFromTheirUrls() throws Exception {
        BackgroundMusicManager manager = new BackgroundMusicManager(App.getInstance(), App.getInstance().appUpdater);
        manager.onDeviceUpdated(device(false, false), true);
        io.triggerActions();
        manager.onDeviceUpdated(device(false, true), true);
        io.triggerActions();
        ExoPlayer exo = (ExoPlayer) field(field(manager, "player"), "player");
        // The media item is the server URL, not the downloaded file.
        assertEquals(server.url("/files/chime-a.mp3"), exo.getCurrentMediaItem().localConfiguration.uri.toString());
        manager.reset();
    }

    @Test
    public void modesHandSongsInTheirOrder() throws Exception {
        App app = App.getInstance();
        // Shuffle: each pass hands every song once, in some order.
        SimplePlaylistPlayer shuffled = new SimplePlaylistPlayer(app,
                new Playlist(new BackgroundMusicSettings(false, "a", false, true, false, 3000L, false), 1L, songs(5, 0L), 0L));
        shuffled.start();
        HashSet<String> pass = new HashSet<>();
        for (int i = 0; i < 5; i++) {
            pass.add(playing(shuffled));
            shuffled.onPlaybackStateChanged(Player.STATE_ENDED);
        }
        // Five ends gave five different songs, so no song repeats within a pass.
        assertEquals(5, pass.size());
        shuffled.stop();

        // Sync: the song and position follow the app clock modulo the cycle, then the next song.
        long hour = 3_600_000L;
        PlaylistPlayer sync = new PlaylistPlayer(app,
                new Playlist(new BackgroundMusicSettings(false, "a", true, false, false, 3000L, false), 1L, songs(3, hour), 3 * hour));
        // This is read before start, and the 2000 ms tolerance below covers the time in between.
        // Example: at 1.5 h into the 3 h cycle, song1 plays from 1,800,000 ms.
        long at = app.syncedTimeMillis() % (3 * hour);
        sync.start();
        assertEquals("song" + at / hour + ".mp3", playing(sync));
        ExoPlayer exo = (ExoPlayer) field(sync, "player");
        assertEquals(at % hour, exo.getCurrentPosition(), 2000);
        sync.onPlaybackStateChanged(Player.STATE_ENDED);
        // After the last song, the cycle wraps to song0.
        assertEquals("song" + (at / hour + 1) % 3 + ".mp3", playing(sync));
        // A failed song is tried again after 4 s, not at once in a loop.
        exo.stop();
        sync.onPlayerError(new PlaybackException("unreachable", null, PlaybackException.ERROR_CODE_IO_UNSPECIFIED));
        assertEquals(Player.STATE_IDLE, exo.getPlaybackState());
        // The retry timer runs on the computation TestScheduler.
        computation.advanceTimeBy(4, TimeUnit.SECONDS);
        assertEquals(Player.STATE_BUFFERING, exo.getPlaybackState());
        sync.stop();

        // Cross-fade: the first fader plays once ready; its fade-out brings in the next song on
        // the other fader; a paused player brings in nothing, and ends hand on the next song.
        CrossFadePlayer fade = new CrossFadePlayer(app, app.coreDependencies,
                new Playlist(new BackgroundMusicSettings(false, "a", false, false, true, 1000L, false), 1L, songs(2, 0L), 0L));
        fade.start();
        VolumeFader first = (VolumeFader) field(fade, "current");
        assertEquals("song0.mp3", playing(first));
        // Paused before it was ready, the song starts at the resume.
        fade.pause();
        first.onPlaybackStateChanged(Player.STATE_READY);
        assertFalse(((ExoPlayer) field(first, "player")).getPlayWhenReady());
        fade.resume();
        assertTrue(((ExoPlayer) field(first, "player")).getPlayWhenReady());
        Method fadeOutAt = VolumeFader.class.getDeclaredMethod("scheduleFadeOut", long.class);
        // scheduleFadeOut is private, and its timer runs on the computation TestScheduler.
        fadeOutAt.setAccessible(true);
        fadeOutAt.invoke(first, 5000L);
        fade.pause();
        // While paused, ten seconds pass without any next fader being made.
        computation.advanceTimeBy(10, TimeUnit.SECONDS);
        assertSame(first, field(fade, "current"));
        assertNull(field(fade, "next"));
        fade.resume();
        fadeOutAt.invoke(first, 5000L);
        computation.advanceTimeBy(4, TimeUnit.SECONDS);
        VolumeFader second = (VolumeFader) field(fade, "current");
        // The faded-out fader becomes next, and the new song plays on the other fader.
        assertSame(first, field(fade, "next"));
        assertEquals("song1.mp3", playing(second));
        second.onPlaybackStateChanged(Player.STATE_READY);
        computation.advanceTimeBy(1, TimeUnit.SECONDS);
        // The end of the last song hands on to song0, wrapping around.
        second.onPlaybackStateChanged(Player.STATE_ENDED);
        assertEquals("song0.mp3", playing(field(fade, "current")));
        fade.stop();
    }
}
