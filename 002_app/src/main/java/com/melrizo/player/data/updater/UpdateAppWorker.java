package com.melrizo.player.data.updater;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.work.Configuration;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import app.update.AppUpdater;

import com.melrizo.player.util.DeviceLogger;
import com.melrizo.player.vo.AutoUpdate;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import update.UpdateChecker;

/**
 * The automatic app-update check, run by WorkManager as the auto update setting says: every
 * everyHour hours, once a day at everydayHour:everydayMinute, or not at all. Each run checks the
 * installed version with UpdateChecker and logs the result.
 */
public class UpdateAppWorker extends Worker {
    /**
     * Scheduling and cancelling both go by this unique name, so only one update schedule exists at
     * a time.
     */
    static final String WORK_NAME = "update_app";

    public UpdateAppWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public Result doWork() {
        Context context = getApplicationContext();
        try {
            String message = new UpdateChecker(new AppUpdater(context))
                    .checkForUpdate(context, installedVersion(context)).blockingGet();
            DeviceLogger.log(context, message);
        } catch (RuntimeException e) {
            // blockingGet wraps the checked AppVersionLatestEx.
            DeviceLogger.log(context, "Update check: " + (e.getCause() != null ? e.getCause().getMessage() : e.getMessage()));
        }
        // The result is success even when the check fails, so WorkManager does not retry. The next
        // period runs as scheduled.
        return Result.success();
    }

    /** Replaces any earlier schedule; "off" cancels it. */
    public static void schedule(Context context, AutoUpdate autoUpdate) {
        WorkManager workManager = workManager(context);
        if (autoUpdate.isOff()) {
            workManager.cancelUniqueWork(WORK_NAME);
            return;
        }
        PeriodicWorkRequest request;
        if (autoUpdate.type == AutoUpdate.TYPE_EVERY_HOUR) {
            // The interval is never below one hour, even when everyHour is zero or negative.
            request = new PeriodicWorkRequest.Builder(UpdateAppWorker.class, Math.max(1, autoUpdate.everyHour), TimeUnit.HOURS).build();
        } else {
            // The daily mode uses a 24-hour period, with the first run delayed until the next
            // everydayHour:everydayMinute.
            request = new PeriodicWorkRequest.Builder(UpdateAppWorker.class, 24, TimeUnit.HOURS)
                    .setInitialDelay(millisUntil(autoUpdate.everydayHour, autoUpdate.everydayMinute, Calendar.getInstance()), TimeUnit.MILLISECONDS)
                    .build();
        }
        // UPDATE changes the request of the existing periodic work instead of adding a second one.
        workManager.enqueueUniquePeriodicWork(WORK_NAME, ExistingPeriodicWorkPolicy.UPDATE, request);
    }

    /** Time from now to the next hour:minute (tomorrow when it has passed today). */
    static long millisUntil(int hour, int minute, Calendar now) {
        Calendar next = (Calendar) now.clone();
        next.set(Calendar.HOUR_OF_DAY, hour);
        next.set(Calendar.MINUTE, minute);
        next.set(Calendar.SECOND, 0);
        next.set(Calendar.MILLISECOND, 0);
        // A time equal to now counts as passed. Example: at 14:30, 09:00 is tomorrow, which is
        // 18.5 h away, or 66,600,000 ms.
        if (!next.after(now)) next.add(Calendar.DAY_OF_MONTH, 1);
        return next.getTimeInMillis() - now.getTimeInMillis();
    }

    /** WorkManager, set up with the default configuration when the app has not done so. */
    private static WorkManager workManager(Context context) {
        try {
            return WorkManager.getInstance(context);
        } catch (IllegalStateException notInitialized) {
            // This is reached only when getInstance throws because WorkManager is not set up yet.
            WorkManager.initialize(context.getApplicationContext(), new Configuration.Builder().build());
            return WorkManager.getInstance(context);
        }
    }

    private static String installedVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // With no version found, the check still runs against "0".
            return "0";
        }
    }
}
