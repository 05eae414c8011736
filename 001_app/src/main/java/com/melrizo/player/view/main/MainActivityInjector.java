/*
 * Static setters that each write one dependency straight into a MainActivity field.
 * MainActivityComponent calls all six while injecting an activity, and each one overwrites its
 * field with the given value, null included.
 */
package com.melrizo.player.view.main;

import app.update.AppUpdater;

import common.Analytics;

import app.device.AppPreferences;

import app.network.ProfileRepository;

import core.CoreDependencies;

public abstract class MainActivityInjector {

  public static void injectAnalytics(MainActivity instance, Analytics analytics) {
    instance.analytics = analytics;
  }

  public static void injectProfileRepository(MainActivity instance, ProfileRepository profileRepository) {
    instance.profileRepository = profileRepository;
  }

  /**
   * The AppUpdater passed here is stored in the activity's preferenceStore field.
   */
  public static void injectPreferenceStore(MainActivity instance, AppUpdater preferenceStore) {
    instance.preferenceStore = preferenceStore;
  }

  public static void injectAppPreferences(MainActivity instance, AppPreferences appPreferences) {
    instance.appPreferences = appPreferences;
  }

  public static void injectViewModel(MainActivity instance, MainViewModel viewModel) {
    instance.viewModel = viewModel;
  }

  public static void injectCoreDependencies(MainActivity instance, CoreDependencies coreDependencies) {
    instance.coreDependencies = coreDependencies;
  }
}
