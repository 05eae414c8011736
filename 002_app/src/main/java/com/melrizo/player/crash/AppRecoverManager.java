/*
 * Keeps the app coming back after it stops by scheduling WorkManager jobs that relaunch it.
 * requestWork clears the shared cancelled flag and queues a one-time job plus a periodic backup.
 * Each run of AppRecoverWorkerV2 queues the next one, so the cycle keeps going until cancelWork
 * sets the flag and removes both jobs. Launches are rate-limited through counters kept in
 * SharedPreferences. Enqueueing and cancelling run on StoragePaths.executor, off the caller's
 * thread.
 */
package com.melrizo.player.crash;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.ExistingWorkPolicy;
import androidx.work.ListenableWorker;
import androidx.work.OneTimeWorkRequest;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.melrizo.player.App;
import com.melrizo.player.util.AppLog;
import com.melrizo.player.util.DeviceUtils;
import com.melrizo.player.util.LaunchUtils;
import com.melrizo.player.util.StoragePaths;
import com.melrizo.player.vo.LaunchReason;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class AppRecoverManager {
  /**
   * Shared by every worker instance; doWork checks it before doing anything.
   */
  private static final AtomicBoolean cancelled = new AtomicBoolean(false);

  static AtomicBoolean getCancelled() {
    return cancelled;
  }

  static void scheduleRecover(Context context, int seconds) {
    enqueueRecoverAsync(context, seconds);
  }

  /**
   * The flag is set right away, before the asynchronous cancel, so a worker that starts in between
   * still returns failure without relaunching.
   */
  public static void cancelWork(Context context) {
    AppLog.info("AppRecoverWorker::cancelWork");
    cancelled.set(true);
    StoragePaths.executor.execute(() -> cancelWorkers(context));
  }

  private static void cancelWorkers(Context context) {
    WorkManager wm = WorkManager.getInstance(context);
    wm.cancelUniqueWork("RecoverAppWorker");
    wm.cancelUniqueWork("BackupRecoverAppWorker");
  }

  /**
   * Both unique names are reused, so calling this again replaces the pending one-time job and
   * re-creates the periodic backup instead of stacking copies.
   */
  private static void enqueueWorkers(int seconds, Context context) {
    OneTimeWorkRequest oneTimeRequest = new OneTimeWorkRequest.Builder(AppRecoverWorkerV2.class)
        .setInitialDelay(seconds, TimeUnit.SECONDS)
        .build();

    // Periodic backup in case the one-time request does not run
    long intervalMillis = PeriodicWorkRequest.MIN_PERIODIC_INTERVAL_MILLIS;
    // With seconds = 30, the one-time job runs after 30 s and the backup's first run comes after
    // 90 s. The backup then repeats at WorkManager's minimum period (15 minutes).
    int backupOffsetSeconds = 60; // 1 minute after
    PeriodicWorkRequest backupRequest = new PeriodicWorkRequest.Builder(AppRecoverWorkerV2.class, intervalMillis, TimeUnit.MILLISECONDS)
        .setInitialDelay(seconds + backupOffsetSeconds, TimeUnit.SECONDS)
        .build();

    WorkManager wm = WorkManager.getInstance(context);
    wm.enqueueUniqueWork("RecoverAppWorker", ExistingWorkPolicy.REPLACE, oneTimeRequest);
    wm.enqueueUniquePeriodicWork("BackupRecoverAppWorker", ExistingPeriodicWorkPolicy.CANCEL_AND_REENQUEUE, backupRequest);
  }

  private static void enqueueRecoverAsync(Context context, int seconds) {
    StoragePaths.executor.execute(() -> enqueueWorkers(seconds, context));
  }

  public static void requestWork(Context context) {
    AppLog.info("AppRecoverWorker::requestWork");
    cancelled.set(false);
    // Recover after 30 seconds
    enqueueRecoverAsync(context, 30);
  }

  public static class AppRecoverWorkerV2 extends Worker {
    /**
     * Opened through App.getInstance() instead of the worker's context, so every instance reads
     * and writes the same "AppRecoverWorker" file.
     */
    private final SharedPreferences prefs = App.getInstance().getSharedPreferences("AppRecoverWorker", Context.MODE_PRIVATE);

    public AppRecoverWorkerV2(Context context, WorkerParameters params) {
      super(context, params);
    }

    private boolean needsRecover(Context context) {
      // False whenever the application context is not the App class, so recovery then only
      // reschedules.
      return (context instanceof App) && App.getInstance().needsRecover();
    }

    private void launchApp(Context context) {
      if (LaunchUtils.canRelaunch(context)) {
        AppLog.info("AppRecoverWorker::runApp");
        DeviceUtils.prepareAppLaunch(context);
        App.getInstance().controller.onRecover();
        App.getInstance().launch(1, LaunchReason.RECOVERED.getValue());
      }
    }

    private void setRecoverTime(long time) {
      // commit() writes synchronously, so the next worker run reads the updated value.
      prefs.edit().putLong("PREF_KEY_RECOVER_TIME", time).commit();
    }

    private void setRecoverCount(int count) {
      prefs.edit().putInt("PREF_KEY_RECOVER_COUNT", count).commit();
    }

    private void setRecoverMax(boolean reached) {
      prefs.edit().putBoolean("PREF_KEY_RECOVER_MAX", reached).commit();
    }

    private long getRecoverTime() {
      return prefs.getLong("PREF_KEY_RECOVER_TIME", 0);
    }

    private int getRecoverCount() {
      return prefs.getInt("PREF_KEY_RECOVER_COUNT", 0);
    }

    private boolean getRecoverMax() {
      return prefs.getBoolean("PREF_KEY_RECOVER_MAX", false);
    }

    // Allows at most 5 launches within a 100 second window, then marks the limit as reached
    private boolean updateRecoverState() {
      long time = getRecoverTime();
      int count = getRecoverCount();
      long timeNew = System.currentTimeMillis();
      // The window is timed from the first launch in it, since time is only stored on a reset.
      // Example: five launches within 100 s raise count to 5, and the sixth returns false and sets
      // the max flag. The next run after that sees the flag, resets count to 1 and launches again.
      if (timeNew - time > 100000L || getRecoverMax()) {
        count = 1;
        time = timeNew;
      } else if (count >= 5) {
        setRecoverMax(true);
        return false;
      } else {
        count++;
      }

      setRecoverTime(time);
      setRecoverCount(count);
      setRecoverMax(false);
      return true;
    }

    private void retryRecover() {
      try {
        Context context = getApplicationContext();
        if (needsRecover(context)) {
          if (updateRecoverState()) {
            // The next check is scheduled before launching, so a failing launch still leaves a job
            // queued. When the limit is reached, the next attempt is pushed back to 600 s.
            AppRecoverManager.scheduleRecover(context, 30);
            launchApp(context);
          } else {
            AppRecoverManager.scheduleRecover(context, 600);
          }
        } else {
          AppRecoverManager.scheduleRecover(context, 30);
        }
      } catch (Exception ignored) {
      }
    }

    @Override
    public ListenableWorker.Result doWork() {
      if (isStopped() || AppRecoverManager.getCancelled().get())
        return ListenableWorker.Result.failure();
      // Exceptions inside retryRecover are swallowed, so the worker reports success even if
      // rescheduling or launching threw.
      retryRecover();
      return ListenableWorker.Result.success();
    }
  }
}
