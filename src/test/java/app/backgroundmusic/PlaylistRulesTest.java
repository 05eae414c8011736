/*
 * Pins the rules of BackgroundMusicSettings and Playlist without any player. It covers which
 * devices yield settings and when a playlist turns shuffle and cross-fade off for short lists. It
 * also covers how a playlist's total, difference test and emptiness follow its items, and which
 * URI each item kind yields. The helpers build settings with a fixed asset and a 3000 ms
 * cross-fade, songs whose lengths grow by 1000 ms each, and a device with every music option on.
 */
package app.backgroundmusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.melrizo.player.vo.Device;
import com.melrizo.player.vo.FeatureRest;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = android.app.Application.class)
public class PlaylistRulesTest {

    private static BackgroundMusicSettings settings(boolean syncPlay, boolean shuffle, boolean crossFade) {
        return new BackgroundMusicSettings(false, "asset-1", syncPlay, shuffle, crossFade, 3000L, false);
    }

    private static List<Playlist.PlaylistItem> songs(int count) {
        List<Playlist.PlaylistItem> items = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            // Song i lasts 1000 * (i + 1) ms, so three songs total 1000 + 2000 + 3000 = 6000 ms,
            // the total passed in the tests below.
            items.add(new Playlist.FileItem(1000L * (i + 1), new File("/music/song" + i + ".mp3")));
        }
        return items;
    }

    private static Device device(boolean enabled, String assetId) {
        Device device = new Device();
        device.feature = new FeatureRest();
        device.feature.backgroundMusic = enabled;
        device.feature.backgroundMusicAssetId = assetId;
        // Every option starts on, so a test can turn exactly one off and see whether settings
        // equality notices.
        device.feature.backgroundMusicShuffle = true;
        device.feature.backgroundMusicCrossFade = true;
        device.feature.backgroundMusicEnableStream = true;
        device.syncPlay = true;
        return device;
    }

    @Test
    public void settingsComeFromTheDeviceFeatureOnlyWhenMusicIsOnAndContentReady() {
        BackgroundMusicSettings on = BackgroundMusicSettings.fromDevice(device(true, "asset-1"), true);
        assertNotNull(on);
        assertEquals("asset-1", on.assetId);
        assertTrue(on.syncPlay && on.shuffle && on.crossFade && on.enableStream);
        // The device helper sets no duration, so the 3000 ms comes from fromDevice itself.
        assertEquals(3000L, on.crossFadeDuration);

        // Each null case removes one condition in turn: content not ready, music off, empty asset
        // id, a device with no feature, no device at all.
        assertNull(BackgroundMusicSettings.fromDevice(device(true, "asset-1"), false));
        assertNull(BackgroundMusicSettings.fromDevice(device(false, "asset-1"), true));
        assertNull(BackgroundMusicSettings.fromDevice(device(true, ""), true));
        assertNull(BackgroundMusicSettings.fromDevice(new Device(), true));
        assertNull(BackgroundMusicSettings.fromDevice(null, true));

        // Two reads of the same device are equal settings; the stream flag alone does not count.
        assertEquals(on, BackgroundMusicSettings.fromDevice(device(true, "asset-1"), true));
        Device streamOff = device(true, "asset-1");
        streamOff.feature.backgroundMusicEnableStream = false;
        // Equal although the stream flag differs, unlike the shuffle change checked next.
        assertEquals(on, BackgroundMusicSettings.fromDevice(streamOff, true));
        Device noShuffle = device(true, "asset-1");
        noShuffle.feature.backgroundMusicShuffle = false;
        assertNotEquals(on, BackgroundMusicSettings.fromDevice(noShuffle, true));
    }

    @Test
    public void shuffleNeedsThreeSongsAndCrossFadeTwo() {
        BackgroundMusicSettings both = settings(false, true, true);
        Playlist one = new Playlist(both, 1L, songs(1), 1000L);
        assertFalse(one.shuffle);
        assertFalse(one.crossFade);

        Playlist two = new Playlist(both, 1L, songs(2), 3000L);
        assertFalse(two.shuffle);
        assertTrue(two.crossFade);

        Playlist three = new Playlist(both, 1L, songs(3), 6000L);
        assertTrue(three.shuffle);
        assertTrue(three.crossFade);

        // Five songs do not switch on features that the settings have off.
        Playlist plain = new Playlist(settings(false, false, false), 1L, songs(5), 15000L);
        assertFalse(plain.shuffle);
        assertFalse(plain.crossFade);
    }

    @Test
    public void appendedSongsGrowTheTotalAndDifferIsByIdAndCount() {
        List<Playlist.PlaylistItem> items = songs(3);
        Playlist playlist = new Playlist(settings(true, false, false), 7L, items, 6000L);
        // The playlist copies the list it was given.
        items.add(new Playlist.UrlItem(0L, "http://localhost/x.mp3"));
        assertEquals(3, playlist.items.size());

        // Same id and same item count as playlist, and the extra true argument still leaves
        // differsFrom false. Changing only the id makes it true.
        Playlist sameLoad = new Playlist(settings(true, false, false), 7L, songs(3), 6000L, true);
        assertFalse(playlist.differsFrom(sameLoad));
        assertTrue(playlist.differsFrom(new Playlist(settings(true, false, false), 8L, songs(3), 6000L)));

        playlist.addItem(new Playlist.FileItem(4000L, new File("/music/song3.mp3")));
        // The 6000 ms given at construction plus the appended song's 4000 ms gives 10000.
        assertEquals(10000L, playlist.totalDuration);
        // Four items now against three, so differsFrom is true although the id still matches.
        assertTrue(playlist.differsFrom(sameLoad));
        assertTrue(playlist.hasItems());
        assertFalse(new Playlist(settings(false, false, false), 9L, new ArrayList<>(), 0L).hasItems());
    }

    @Test
    public void itemsBecomeMediaItemsForTheirSource() {
        // A FileItem yields its plain path as the URI string, and a UrlItem yields its url
        // unchanged.
        assertEquals("/music/a.mp3",
                new Playlist.FileItem(0L, new File("/music/a.mp3")).toMediaItem().localConfiguration.uri.toString());
        assertEquals("http://localhost:8080/files/b.mp3",
                new Playlist.UrlItem(0L, "http://localhost:8080/files/b.mp3").toMediaItem().localConfiguration.uri.toString());
    }
}
