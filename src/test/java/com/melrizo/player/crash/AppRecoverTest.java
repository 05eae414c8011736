package com.melrizo.player.crash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import com.melrizo.player.App;
import com.melrizo.player.util.RestartScheduler;

import java.util.Collections;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSettings;

/** J31: the recovery worker relaunches the app after a crash, at most 5 times in 100 s. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = App.class)
public class AppRecoverTest {

    /** The reason of the app launch the alarms hold, or null. */
    public static String scheduledLaunch(Context context) {
        // Only alarms whose operation starts an activity count; the first such alarm answers.
        AlarmManager am = context.getSystemService(AlarmManager.class);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(am).getScheduledAlarms()) {
            if (alarm.operation != null && shadowOf(alarm.operation).isActivityIntent()) {
                return shadowOf(alarm.operation).getSavedIntent().getStringExtra("launch_reason");
            }
        }
        return null;
    }

    private static ListenableWorker.Result runWorker(App app) {
        // A fresh id on each run; Runnable::run as executor keeps everything on the calling
        // thread.
        WorkerParameters params = new WorkerParameters(UUID.randomUUID(), Data.EMPTY, Collections.<String>emptyList(),
                new WorkerParameters.RuntimeExtras(), 0, 0, Runnable::run, null, null, null, null);
        return new AppRecoverManager.AppRecoverWorkerV2(app, params).doWork();
    }

    @Test
    public void workerRelaunchesAfterACrashWithinItsLimits() {
        App app = (App) RuntimeEnvironment.getApplication();
        ShadowSettings.setCanDrawOverlays(true);
        // A started screen: nothing to recover.
        app.controller.onActivityStarted(null);
        assertEquals(ListenableWorker.Result.success(), runWorker(app));
        assertEquals(0, app.controller.getRecoveries());
        // The screen is gone (crash): five launches in the window, the sixth is refused, the next starts anew.
        app.controller.onActivityStopped(null);
        // Runs one to five each relaunch; the sixth hits the limit and sets PREF_KEY_RECOVER_MAX
        // instead.
        for (int run = 1; run <= 6; run++) runWorker(app);
        assertEquals(5, app.controller.getRecoveries());
        assertTrue(app.getSharedPreferences("AppRecoverWorker", Context.MODE_PRIVATE).getBoolean("PREF_KEY_RECOVER_MAX", false));
        // The scheduled launch carries the reason "recovered".
        assertEquals("recovered", scheduledLaunch(app));
        runWorker(app);
        assertEquals(6, app.controller.getRecoveries());
        // Cancelled work does not recover.
        AppRecoverManager.cancelWork(app);
        // After cancelWork the worker answers failure and the recovery count stays at 6.
        assertEquals(ListenableWorker.Result.failure(), runWorker(app));
        assertEquals(6, app.controller.getRecoveries());
    }
}
