/*
 * Runs under Robolectric with App as the application. The first test sets a restart time two hours
 * ahead in the preferences. It swaps the computation scheduler for a TestScheduler, so
 * RestartScheduler's timer moves only when the test advances it. AppRecoverTest.scheduledLaunch
 * then shows no launch at 115 minutes and the restart launch by 125. The second test checks that
 * SystemUtils reboots through PowerManager and changes the default time zone.
 */
package com.melrizo.player.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.PowerManager;

import com.melrizo.player.App;
import com.melrizo.player.crash.AppRecoverTest;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import java.util.Calendar;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSettings;

/** J32: the daily restart time in the preferences schedules the restart; reboot and time zone. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = App.class)
public class RestartAndSystemTest {
    /**
     * Captured before any test runs, because setTimeZone changes the JVM-wide default, which
     * reset() must put back.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void reset() {
        // Removes the scheduler hook so later tests get real computation schedulers.
        RxJavaPlugins.reset();
        TimeZone.setDefault(zone);
    }

    @Test
    public void dailyRestartTimeSchedulesTheRestart() {
        App app = (App) RuntimeEnvironment.getApplication();
        ShadowSettings.setCanDrawOverlays(true);
        TestScheduler clock = new TestScheduler();
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        Calendar at = Calendar.getInstance();
        // The target minute starts up to 59 seconds before now plus 2 h, so the restart falls 119
        // to 120 minutes out: after 115, before 125. Minutes are not zero-padded, e.g. "14:5".
        at.add(Calendar.HOUR_OF_DAY, 2);
        app.appPreferences().setRestartTimeEnabled(true);
        app.appPreferences().setRestartTime(at.get(Calendar.HOUR_OF_DAY) + ":" + at.get(Calendar.MINUTE));

        new RestartScheduler().start();
        clock.advanceTimeBy(115, TimeUnit.MINUTES);
        // Runs work the scheduler posted to the main thread before asserting on it.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(AppRecoverTest.scheduledLaunch(app));
        clock.advanceTimeBy(10, TimeUnit.MINUTES);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("scheduled_restart", AppRecoverTest.scheduledLaunch(app));
    }

    @Test
    public void rebootAndTimeZone() {
        App app = (App) RuntimeEnvironment.getApplication();
        SystemUtils.reboot(app);
        // The PowerManager shadow counts reboot calls; exactly one is expected.
        assertEquals(1, shadowOf(app.getSystemService(PowerManager.class)).getTimesRebooted());
        SystemUtils.setTimeZone(app, "Asia/Tokyo");
        assertEquals("Asia/Tokyo", TimeZone.getDefault().getID());
    }
}
