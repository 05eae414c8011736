/*
 * Static helpers that each write one dependency straight into the matching field of a given
 * DisplayFragment; the class holds no state of its own.
 */
package com.melrizo.player.view.display;

import android.content.Context;

import app.device.AppPreferences;
import app.update.AppUpdater;

import com.melrizo.player.view.main.MainViewModel;

import core.CoreDependencies;

/** Sets DisplayFragment's injected fields. */
public final class DisplayFragment_MembersInjector {

    /**
     * No instances: the class only groups its static setters.
     */
    private DisplayFragment_MembersInjector() {
    }

    public static void injectAppPreferences(DisplayFragment instance, AppPreferences appPreferences) {
        instance.appPreferences = appPreferences;
    }

    /**
     * Takes an AppUpdater, like injectAppUpdater below, but sets the separate appConfigRepository
     * field, so the fragment can hold two references.
     */
    public static void injectAppConfigRepository(DisplayFragment instance, AppUpdater appConfigRepository) {
        instance.appConfigRepository = appConfigRepository;
    }

    public static void injectContext(DisplayFragment instance, Context context) {
        instance.context = context;
    }

    public static void injectCoreDependencies(DisplayFragment instance, CoreDependencies coreDependencies) {
        instance.coreDependencies = coreDependencies;
    }

    public static void injectAppUpdater(DisplayFragment instance, AppUpdater appUpdater) {
        instance.appUpdater = appUpdater;
    }

    public static void injectMainViewModel(DisplayFragment instance, MainViewModel mainViewModel) {
        instance.mainViewModel = mainViewModel;
    }
}
