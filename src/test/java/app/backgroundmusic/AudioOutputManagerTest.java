/*
 * Drives AudioOutputManager against Robolectric's shadow audio manager and the androidx
 * MediaRouter. Each test adds fake output devices, starts a manager on the App singleton, and
 * checks the listed outputs, the current choice and what AppPreferences keeps. setUp routes
 * RxJava's computation scheduler to a TestScheduler, so the manager's rate-limit delay moves only
 * when a test advances that clock. tearDown resets the plugins so later tests get real schedulers
 * again. Each manager is started before its outputs are read and stopped at the end.
 */
package app.backgroundmusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Looper;

import app.device.AppPreferences;
import com.melrizo.player.App;
import core.CoreDependencies;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.AudioDeviceInfoBuilder;
import org.robolectric.shadows.ShadowAudioManager;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = App.class)
public class AudioOutputManagerTest {

    private App app;
    private ShadowAudioManager audio;
    private TestScheduler computation;

    @Before
    public void setUp() {
        app = App.getInstance();
        // Each test gets new dependency and preference objects rather than the ones an earlier
        // test left on the singleton.
        app.coreDependencies = new CoreDependencies();
        app.appPreferences = new AppPreferences(app);
        audio = shadowOf((AudioManager) app.getSystemService(Context.AUDIO_SERVICE));
        computation = new TestScheduler();
        // The handler ignores the default scheduler it is handed and always returns the
        // TestScheduler, so timed work on computation() waits for advanceTimeBy.
        RxJavaPlugins.setComputationSchedulerHandler(s -> computation);
    }

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
    }

    /**
     * Only the type is set, since the manager's ids and names are checked against the device type.
     */
    private static AudioDeviceInfo device(int type) {
        return AudioDeviceInfoBuilder.newBuilder().setType(type).build();
    }

    private static List<String> ids(List<AudioOutput> outputs) {
        List<String> ids = new ArrayList<>();
        for (AudioOutput output : outputs) {
            ids.add(output.getDeviceId());
        }
        return ids;
    }

    @Test
    public void listsDeviceOutputAndBluetoothRoutesAndRestoresTheSavedChoice() {
        // The false flag adds the device without notifying audio device callbacks. These devices
        // exist before start(), so the manager finds them when it starts.
        audio.addOutputDevice(device(AudioDeviceInfo.TYPE_BUILTIN_SPEAKER), false);
        audio.addOutputDevice(device(AudioDeviceInfo.TYPE_WIRED_HEADPHONES), false);
        audio.addOutputDevice(device(AudioDeviceInfo.TYPE_BLUETOOTH_A2DP), false);

        AudioOutputManager manager = new AudioOutputManager(app);
        manager.start();

        // The wired device stands for the default route (id carries the device type); the
        // Bluetooth device is a route of its own. Nothing saved: the device output is current.
        List<AudioOutput> outputs = manager.getOutputs();
        // Three devices give only two outputs: the speaker gets no entry of its own next to the
        // wired device.
        assertEquals(2, outputs.size());
        assertTrue(outputs.get(0) instanceof WiredHeadphonesOutput);
        assertEquals("DEFAULT_ROUTE_" + AudioDeviceInfo.TYPE_WIRED_HEADPHONES, outputs.get(0).getDeviceId());
        assertTrue(outputs.get(1) instanceof MediaRouteOutput);
        assertTrue(outputs.get(1).getDeviceId().startsWith("BLUETOOTH_"));
        assertEquals(outputs.get(0), manager.getCurrentOutput());
        assertEquals("Headphones", manager.getCurrentOutputName());

        // Choosing the Bluetooth route saves its id in AppPreferences and selects the route.
        AudioOutput bluetooth = outputs.get(1);
        manager.setOutput(bluetooth);
        // The saved value is exactly the output's device id, which is what a later start matches
        // against.
        assertEquals(bluetooth.getDeviceId(), app.appPreferences.getAudioOutput());
        assertEquals(bluetooth, manager.getCurrentOutput());
        assertTrue(bluetooth.route.isSelected());
        manager.stop();

        // The next start: the router is back on its default route and the preferences are read
        // from storage; the new manager restores the saved choice and selects its route again.
        androidx.mediarouter.media.MediaRouter.getInstance(app).getDefaultRoute().select();
        assertFalse(bluetooth.route.isSelected());
        app.appPreferences = new AppPreferences(app);
        AudioOutputManager restarted = new AudioOutputManager(app);
        restarted.start();
        // Compared by device id because the restarted manager builds its own list of outputs.
        assertEquals(bluetooth.getDeviceId(), restarted.getCurrentOutput().getDeviceId());
        assertTrue(restarted.getCurrentOutput().route.isSelected());
        restarted.stop();
    }

    @Test
    public void withoutWiredDeviceTheDefaultOutputIsListedAndAnUnknownSavedIdKeepsIt() {
        audio.addOutputDevice(device(AudioDeviceInfo.TYPE_HDMI), false);
        // An id in the saved form that no listed output has, so start() must keep the default
        // output instead of restoring it.
        app.appPreferences.setAudioOutput("BLUETOOTH_gone");

        AudioOutputManager manager = new AudioOutputManager(app);
        manager.start();

        // The joined ids serve as the assertion message, so a failure shows which outputs were
        // listed.
        assertEquals(ids(manager.getOutputs()).toString(), 1, manager.getOutputs().size());
        AudioOutput only = manager.getOutputs().get(0);
        assertTrue(only instanceof DefaultOutput);
        assertEquals("DEFAULT_ROUTE_2", only.getDeviceId());
        assertEquals("HDMI", only.getDisplayName());
        assertEquals(only, manager.getCurrentOutput());
        manager.stop();
    }

    @Test
    public void deviceChangesAreRateLimitedToOneRebuildThatListenersHear() {
        AudioOutputManager manager = new AudioOutputManager(app);
        // A one-element array lets the lambda count calls, which a local int captured by the
        // lambda could not.
        int[] notified = {0};
        AudioOutputManager.AudioOutputListener listener = () -> notified[0]++;
        manager.addListener(listener);
        // The same listener is added twice, yet exactly one notification is expected below, so a
        // repeated add must not double the calls.
        manager.addListener(listener);
        manager.start();
        // No device has been added yet, and one output is still listed.
        assertEquals(1, manager.getOutputs().size());

        // The true flag notifies the audio device callbacks, which post to the main looper; the
        // idle() calls run those posts.
        audio.addOutputDevice(device(AudioDeviceInfo.TYPE_BLUETOOTH_A2DP), true);
        audio.addOutputDevice(device(AudioDeviceInfo.TYPE_USB_HEADSET), true);
        shadowOf(Looper.getMainLooper()).idle();
        // After 1 s on the computation clock nothing has been heard. After 2 s more (3 s in all),
        // one rebuild covering both added devices reaches the listener.
        computation.advanceTimeBy(1, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, notified[0]);

        computation.advanceTimeBy(2, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, notified[0]);
        List<AudioOutput> outputs = manager.getOutputs();
        assertEquals(ids(outputs).toString(), 2, outputs.size());
        // The Bluetooth device and the USB headset give two outputs, and the USB headset is listed
        // first.
        assertTrue(outputs.get(0) instanceof UsbHeadsetOutput);

        manager.removeListener(listener);
        manager.stop();
    }
}
