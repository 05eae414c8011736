/*
 * Schedules one app relaunch at a time of day, optionally delayed until a minimum uptime has
 * passed. start reads the saved restart settings into scheduleRestart, which cancels any pending
 * timer and picks hour, minute and uptime. scheduleAt then turns these into a delay through
 * computeDelayMillis and subscribes a timer that relaunches the app on the main scheduler.
 * restartTask holds the single pending timer.
 */
package com.melrizo.player.util;

import android.content.Context;
import android.text.format.DateUtils;

import com.melrizo.player.App;
import com.melrizo.player.vo.LaunchReason;

import core.CoreDependencies;
import app.device.AppPreferences;
import app.wiring.BoolIds;

import io.reactivex.Single;
import io.reactivex.disposables.Disposable;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

public class RestartScheduler {
  private final Context context;
  private final AppPreferences settings;
  private final CoreDependencies coreDependencies;
  private Disposable restartTask;

  public RestartScheduler() {
    App app = App.getInstance();
    this.context = app.getApplicationContext();
    this.settings = app.appPreferences();
    this.coreDependencies = app.coreDependencies;
  }

  public String[] getTimeParts() {
    return splitTime(settings.getRestartTime());
  }

  public String[] splitTime(String timeOfDay) {
    return timeOfDay.split(":");
  }

  public void start() {
    scheduleRestart(settings.isRestartTimeEnabled(), settings.getRestartTime());
  }

  public void scheduleRestart(boolean enabled, String timeOfDay) {
    // Disposing the old timer first keeps a reschedule from leaving two relaunches pending.
    cancel();
    // The resource flag turns restarts on even when the user setting is off; that branch then uses
    // the default hour and uptime.
    if (enabled || context.getResources().getBoolean(BoolIds.restartByDefault)) {
      // Only an app that can start itself again can restart.
      if (LaunchUtils.canRelaunch(context)) {
        // 03:00 stays the target when the saved values fail to parse.
        int targetHour = 3;
        int targetMinute = 0;
        long uptimeMs;
        if (enabled) {
          String[] parts = splitTime(timeOfDay);
          try {
            targetHour = Integer.parseInt(parts[0]);
            targetMinute = Integer.parseInt(parts[1]);
          } catch (Exception e) {
            // keep the defaults
          }
          // With zero uptime, the next occurrence of the chosen time is used as is.
          uptimeMs = 0;
        } else {
          // Custom restart time is disabled, so use the default hour and uptime instead
          long uptimeHours = 23;
          try {
            targetHour = Integer.parseInt(settings.getDayRestartHour());
            uptimeHours = Integer.parseInt(settings.getForceRestartDuration());
          } catch (Exception e) {
            // keep the defaults
          }
          uptimeMs = uptimeHours * 60 * 60 * 1000;
        }

        scheduleAt(targetHour, targetMinute, uptimeMs);
      }
    }
  }

  public void cancel() {
    if (restartTask != null) {
      restartTask.dispose();
      restartTask = null;
    }
  }

  private void scheduleAt(int targetHour, int targetMinute, long uptimeMs) {
    long delayMs = computeDelayMillis(targetHour, targetMinute, uptimeMs);
    // The subscription is kept so that cancel can dispose it before it fires.
    restartTask = Single.timer(delayMs, TimeUnit.MILLISECONDS).observeOn(coreDependencies.mainScheduler()).subscribe(this::restartApp);
  }

  private long computeDelayMillis(int targetHour, int targetMinute, long uptimeMs) {
    Calendar now = Calendar.getInstance();
    Calendar targetCal = Calendar.getInstance();
    targetCal.set(Calendar.HOUR_OF_DAY, targetHour);
    targetCal.set(Calendar.MINUTE, targetMinute);
    targetCal.set(Calendar.SECOND, 0);
    targetCal.set(Calendar.MILLISECOND, 0);
    if (targetCal.before(now)) {
      // Time has already gone today, so count to tomorrow instead
      targetCal.add(Calendar.DAY_OF_MONTH, 1);
    }

    // Push the target out by whole days until it is at least uptimeMs from now
    long nowTarget = targetCal.getTimeInMillis() - now.getTimeInMillis();
    // Example: now 10:00, target 03:00 and uptime 23 h. The target moves to tomorrow, 17 h away,
    // so deltaMs is 6 h, which rounds up to one more day, 41 h away.
    long deltaMs = uptimeMs - nowTarget;
    if (deltaMs > 0) {
      long deltaDays = deltaMs / DateUtils.DAY_IN_MILLIS;
      long remainder = deltaMs % DateUtils.DAY_IN_MILLIS;
      if (remainder > 0) {
        deltaDays++;
      }
      targetCal.add(Calendar.DAY_OF_MONTH, (int) deltaDays);
    }

    return targetCal.getTimeInMillis() - now.getTimeInMillis();
  }

  /**
   * The timer's tick value is ignored; only the relaunch reason is passed on.
   */
  private void restartApp(Long tick) {
    ScreenUtils.relaunch(context, LaunchReason.SCHEDULED_RESTART.getValue());
  }
}
