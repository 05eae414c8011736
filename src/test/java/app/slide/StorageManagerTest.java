/*
 * Counts listener calls on a StorageManager as device storage settings change. Also checks that
 * PlaylistRequest reports a playlist as preloaded only once every asset's file is in internal
 * storage.
 */
package app.slide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.melrizo.player.App;
import com.melrizo.player.util.StoragePaths;
import com.melrizo.player.vo.Assets;
import com.melrizo.player.vo.Device;
import com.melrizo.player.vo.FeatureRest;
import com.melrizo.player.vo.Playlists;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.Arrays;

/** The FileCache (StorageManager) tells its listeners about storage changes; preloading checks its files. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = App.class)
public class StorageManagerTest {

    private int notified;
    /**
     * Both registrations below use this one listener, so the count shows whether it was added
     * twice.
     */
    private final StorageManager.StorageListener listener = () -> notified++;

    private static Device device(boolean external, String path) {
        Device d = new Device();
        d.externalStorage = external;
        d.feature = new FeatureRest();
        d.feature.externalStoragePath = path;
        return d;
    }

    @Test
    public void listenersHearStorageSettingChangesOnly() {
        StorageManager storage = new StorageManager();
        storage.addListener(listener);
        storage.addListener(listener);

        // External storage off with no path matches the starting settings, so nothing is reported.
        storage.updateFromDevice(device(false, null));
        assertEquals("same settings as before", 0, notified);
        storage.refresh();
        assertEquals("refresh notifies only while external storage is on", 0, notified);

        // Turning external storage on is a change, and the listener fires once even though it was
        // added twice.
        storage.updateFromDevice(device(true, null));
        assertEquals("added once, notified once", 1, notified);
        // Only the path changes here, and that alone is reported.
        storage.updateFromDevice(device(true, "/storage/AB12"));
        assertEquals(2, notified);
        // With external storage on, refresh notifies even with no setting change.
        storage.refresh();
        assertEquals(3, notified);

        storage.removeListener(listener);
        // This is a real change, but the listener is gone, so the count stays at 3.
        storage.updateFromDevice(device(false, null));
        assertEquals(3, notified);
    }

    @Test
    public void playlistPreloadIsDoneWhenEveryFileIsStored() throws Exception {
        StorageManager storage = new StorageManager();
        Assets a = new Assets();
        // AWSS3ID is the file name that the preload looks for in the internal directory.
        a.AWSS3ID = "one.png";
        Assets b = new Assets();
        b.AWSS3ID = "two.mp4";
        Playlists playlist = new Playlists();
        playlist.assets = Arrays.asList(a, b);

        assertTrue(new File(StoragePaths.getInternalDir(), "one.png").createNewFile());
        // With one of the two files present, the playlist is not yet preloaded.
        assertFalse(new PlaylistRequest(playlist, storage).request().blockingGet());

        assertTrue(new File(StoragePaths.getInternalDir(), "two.mp4").createNewFile());
        assertTrue(new PlaylistRequest(playlist, storage).request().blockingGet());
    }
}
