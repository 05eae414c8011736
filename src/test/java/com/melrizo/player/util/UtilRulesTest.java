/*
 * Each test calls the static helpers directly on ordinary and edge inputs. Robolectric supplies
 * the application context, storage and the ConnectivityManager shadow, and a temporary folder
 * holds the file test's files.
 */
package com.melrizo.player.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.File;
import java.io.FileWriter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The rules the util helpers carry: version order, server dates, URL and colour parsing, name
 * encoding, the pairing store, file handling and the connection state.
 */
@RunWith(RobolectricTestRunner.class)
public class UtilRulesTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void comparesVersionsNumericallyPartByPart() {
        // Parts compare as numbers, not text, so 19 < 20 and 19 > 9. A missing part counts as 0,
        // so "5.19" equals "5.19.0", and any version ranks above null.
        assertEquals(-1, ScreenUtils.compareVersions("5.19.20", "5.20.0"));
        assertEquals(1, ScreenUtils.compareVersions("5.19.20", "5.9.99"));
        assertEquals(0, ScreenUtils.compareVersions("5.19.20", "5.19.20"));
        assertEquals(0, ScreenUtils.compareVersions("5.19", "5.19.0"));
        assertEquals(1, ScreenUtils.compareVersions("5.19.20", null));
    }

    @Test
    public void parsesServerDatesWithTheirZone() {
        assertEquals(1714552200000L, TimeUtils.parseMillis("2024-05-01T08:30:00.000Z"));
        // Both name the same instant: 10:30 at +02:00 minus two hours is 08:30 UTC, so the zone
        // offset is applied.
        assertEquals(1714552200000L, TimeUtils.parseMillis("2024-05-01T10:30:00+02:00"));
        // Hours and minutes are each padded to two digits.
        assertEquals("03:05", TimeUtils.format(3, 5));
    }

    @Test
    public void tellsHttpUrlsAndParsesColours() {
        // The scheme check ignores case; a path or null gives false rather than throwing.
        assertTrue(ScreenUtils.isHttpOrHttps("HTTPS://host/a.mp3"));
        assertTrue(ScreenUtils.isHttpOrHttps("http://host"));
        assertFalse(ScreenUtils.isHttpOrHttps("/sdcard/a.mp3"));
        assertFalse(ScreenUtils.isHttpOrHttps(null));
        assertEquals(Integer.valueOf(Color.RED), ScreenUtils.parseColor("#ff0000"));
        // Unreadable or empty text gives null instead of a colour, so callers must check for null.
        assertNull(ScreenUtils.parseColor("not a colour"));
        assertNull(ScreenUtils.parseColor(""));
    }

    @Test
    public void decodeIsTheInverseOfEncodeAndFileNamesComeFromUrls() {
        // The cases cover a space, a non-ASCII letter, an @ and the empty string.
        for (String id : new String[] {"user 1", "Zoë@example.com", ""}) {
            assertEquals(id, NameUtils.decode(NameUtils.encode(id)));
        }
        // A null input decodes to the empty string, not null.
        assertEquals("", NameUtils.decode(null));
        // The last path segment is kept and the query and fragment are dropped; a bare name comes
        // back unchanged, and a URL ending in a slash has no file name.
        assertEquals("b.mp4", NameUtils.getFileName("https://host/a/b.mp4?sig=1#t"));
        assertEquals("b.mp4", NameUtils.getFileName("b.mp4"));
        assertNull(NameUtils.getFileName("https://host/"));
    }

    @Test
    public void pairingStoreKeepsTheSavedId() {
        Context context = RuntimeEnvironment.getApplication();
        // Robolectric gives each test a fresh application, so nothing is saved yet.
        assertNull(PairingStore.readDeviceId(context));
        PairingStore.saveDeviceId(context, "id-1");
        assertEquals("id-1", PairingStore.readDeviceId(context));
    }

    @Test
    public void readsTouchesAndDeletesFiles() throws Exception {
        File dir = tmp.newFolder("d");
        File file = new File(new File(dir, "sub"), "a.txt");
        file.getParentFile().mkdirs();
        try (FileWriter w = new FileWriter(file)) {
            w.write("héllo");
        }
        assertEquals("héllo", FileUtils.readText(file));
        assertNull(FileUtils.readText(new File(dir, "none")));
        // An old timestamp, so the time touch() sets is clearly later.
        file.setLastModified(1000L);
        assertTrue(FileUtils.touch(file));
        assertTrue(file.lastModified() > 1000L);
        // The folder is removed together with its subfolder and file.
        assertTrue(FileUtils.delete(dir));
        assertFalse(dir.exists());
    }

    @Test
    public void followsTheActiveNetwork() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // An active, connected Wi-Fi network makes isConnected true; with no active network it
        // turns false.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertTrue(NetworkUtils.isConnected());
        shadowOf(cm).setActiveNetworkInfo(null);
        assertFalse(NetworkUtils.isConnected());
    }
}
