/*
 * Checks StatusReporter's heartbeat timing on a virtual clock. A TestScheduler stands in for both
 * schedulers, and a fake Analytics records each logged event name. The timeline runs in order: a
 * heartbeat at 60 s with no device, a 10-second rhythm after a device is set, an immediate event
 * from report, and nothing more after stop.
 */
package status;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.melrizo.player.vo.Device;

import common.Analytics;
import core.CoreDependencies;
import io.reactivex.Scheduler;
import io.reactivex.schedulers.TestScheduler;
import player.WakeLockManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StatusReporterTest {

    @Test
    public void sendsAHeartbeatEveryDeviceIntervalWhileStarted() {
        // Virtual clock: scheduled work runs only when advanceTimeBy moves time past it.
        TestScheduler time = new TestScheduler();
        // Both schedulers are the same clock, so work handed between them runs in time order
        // within a single advance.
        CoreDependencies schedulers = new CoreDependencies() {
            @Override public Scheduler ioScheduler() { return time; }
            @Override public Scheduler mainScheduler() { return time; }
        };
        List<String> events = new ArrayList<>();
        Analytics analytics = new Analytics() {
            @Override public void logEvent(String name) { events.add(name); }
        };
        Context context = RuntimeEnvironment.getApplication();
        StatusReporter reporter = new StatusReporter(context, analytics, schedulers, new WakeLockManager(context));

        reporter.start();
        // No event at 59 s shows that start() does not send a heartbeat at once.
        time.advanceTimeBy(59, TimeUnit.SECONDS);
        assertEquals(0, events.size());
        time.advanceTimeBy(1, TimeUnit.SECONDS);
        assertEquals(1, events.size()); // 60 s without a device

        Device device = new Device();
        device._id = "d1";
        device.heartbeatInterval = 10;
        reporter.setDevice(device);
        // Two more events in 20 s show the device's 10-second interval takes over without waiting
        // out the 60-second period that was running.
        time.advanceTimeBy(20, TimeUnit.SECONDS);
        assertEquals(3, events.size());
        assertTrue(events.get(2).startsWith("status heartbeat device=d1"));

        // report sends its event immediately, with no time advanced, named after its argument.
        reporter.report("network_change");
        assertTrue(events.get(3).startsWith("status network_change device=d1"));

        reporter.stop();
        // After stop, 60 s, longer than either interval, adds no event.
        time.advanceTimeBy(60, TimeUnit.SECONDS);
        assertEquals(4, events.size());
    }
}
