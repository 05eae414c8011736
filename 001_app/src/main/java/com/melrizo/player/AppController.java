package com.melrizo.player;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.melrizo.player.util.AppLog;

/**
 * Follows whether a screen of the app is started, which is what crash recovery asks (App.needsRecover):
 * after a crash or a kill no screen is started, and the recovery worker launches the app again.
 */
public class AppController implements Application.ActivityLifecycleCallbacks {
    private int startedScreens;
    private int recoveries;

    /** True while one of the app's screens is started. */
    public synchronized boolean isShowing() {
        return startedScreens > 0;
    }

    /** The recovery worker is about to launch the app again. */
    public synchronized void onRecover() {
        recoveries++;
        AppLog.info("AppController::onRecover " + recoveries);
    }

    public synchronized int getRecoveries() {
        return recoveries;
    }

    @Override
    public synchronized void onActivityStarted(Activity activity) {
        // A count, not a flag: moving from screen A to B starts B before A stops, so it goes 1, 2,
        // 1 and isShowing never turns false.
        startedScreens++;
    }

    @Override
    public synchronized void onActivityStopped(Activity activity) {
        // Floored at zero: an unmatched stop would otherwise leave -1, and the next start would
        // give 0, reading as not showing.
        startedScreens = Math.max(0, startedScreens - 1);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
