/*
 * Checks which content type, placeholder, audio state and status PlaybackController reports for a
 * Device and an online flag, and which listener callbacks each update fires. The controller writes
 * the device's scale into the shared ObservableFloat, and the listener appends a name to events
 * for each callback. Steps inside a test build on the state left by the steps before them, so
 * their order matters.
 */
package player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.databinding.ObservableFloat;

import com.melrizo.player.R;
import com.melrizo.player.vo.Assets;
import com.melrizo.player.vo.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** What the main screen shows for assigned content, and when it is told to redraw (J5). */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = android.app.Application.class)
public class PlaybackControllerTest {

    /**
     * Callback names in the order they fired; tests clear it before a step so each assertion sees
     * only that step's events.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * Starts at 0, so the first update with scale "0.8" counts as a change.
     */
    private final ObservableFloat scale = new ObservableFloat(0f);
    /**
     * JUnit makes a new test instance for each test method, so every test starts with a fresh
     * controller and an empty events list.
     */
    private final PlaybackController controller = new PlaybackController(null, null, null, scale, false,
            new PlaybackController.Listener() {
                @Override public void onContentChanged() { events.add("content"); }
                @Override public void onPlaybackChanged() { events.add("playback"); }
                @Override public void onRefreshView() { events.add("refresh"); }
            });

    /**
     * Gives an active account, fixed asset, playlist and schedule ids, and an asset of the given
     * type, which may be null, as in the schedule case.
     */
    private static Device device(String type, String assetType) {
        Device d = new Device();
        d.accountId = "acc";
        d.accountStatus = true;
        d.currentType = type;
        d.currentAssetId = "a1";
        d.currentPlaylistId = "p1";
        d.currentScheduleId = "s1";
        d.asset = new Assets();
        d.asset.type = assetType;
        return d;
    }

    @Test
    public void contentTypeChoice() {
        // An image asset plays even offline, with placeholder 0 and audio on.
        controller.update(device("asset", "image"), null, false);
        assertEquals(PlaybackController.CONTENT_PLAY, controller.getContentType());
        assertEquals(0, controller.getPlaceholder());
        assertTrue(controller.getAudioState());

        controller.update(device("asset", "web"), null, true);
        assertEquals("a web asset plays while online", PlaybackController.CONTENT_PLAY, controller.getContentType());

        // The same web asset with online false switches to the offline content type, placeholder
        // and status, and turns audio off.
        controller.update(device("asset", "web"), null, false);
        assertEquals(PlaybackController.CONTENT_OFFLINE, controller.getContentType());
        assertEquals(R.string.placeholder_offline, controller.getPlaceholder());
        assertFalse(controller.getAudioState());
        assertEquals("offline", controller.getStatus());

        // A schedule device with a null item list shows the no-schedule placeholder even while
        // online.
        controller.update(device("schedule", null), null, true);
        assertEquals(PlaybackController.CONTENT_NO_SCHEDULE, controller.getContentType());
        assertEquals(R.string.placeholder_no_schedule, controller.getPlaceholder());

        controller.stop();
        assertEquals("idle", controller.getStatus());
    }

    @Test
    public void listenerHearsContentPlaybackAndScaleChanges() {
        Device d = device("asset", "web");
        d.scale = "0.8";
        // The expected callbacks are "playback" then "refresh", with no "content".
        controller.update(d, null, true);
        assertEquals(0.8f, scale.get(), 0.0001f);
        assertEquals(List.of("playback", "refresh"), events);

        events.clear();
        // The same device and online flag again fire nothing, so callbacks report only changes.
        controller.update(d, null, true);
        assertTrue("nothing changed, nothing heard", events.isEmpty());

        // Going offline changes the content type, which fires "content" and "playback"; the scale
        // is unchanged, so no "refresh".
        controller.update(d, null, false);
        assertEquals(List.of("content", "playback"), events);

        events.clear();
        d.scale = "not a number";
        // The unparsable scale falls back to 1, and 0.8 to 1 is a change, so only "refresh" fires.
        controller.update(d, null, false);
        assertEquals(1f, scale.get(), 0f);
        assertEquals(List.of("refresh"), events);

        events.clear();
        // refresh() fires "refresh" even when nothing has changed.
        controller.refresh();
        assertEquals(List.of("refresh"), events);
    }
}
