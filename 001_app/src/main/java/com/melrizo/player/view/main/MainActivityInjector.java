package com.melrizo.player.view.main;

import app.update.AppUpdater;

import common.Analytics;

import app.device.AppPreferences;

import app.network.ProfileRepository;

import core.CoreDependencies;

/**
 * Static setters that MainActivityComponent uses to fill each injected MainActivity field.
 */
public abstract class MainActivityInjector {

  public static void injectEventSink(MainActivity instance, Analytics eventSink) {
    instance.eventSink = eventSink;
  }

  public static void injectTracker(MainActivity instance, ProfileRepository tracker) {
    instance.tracker = tracker;
  }

  public static void injectNavigator(MainActivity instance, AppUpdater navigator) {
    instance.navigator = navigator;
  }

  public static void injectSession(MainActivity instance, AppPreferences session) {
    instance.session = session;
  }

  public static void injectViewModel(MainActivity instance, MainViewModel viewModel) {
    instance.viewModel = viewModel;
  }

  public static void injectLogger(MainActivity instance, CoreDependencies logger) {
    instance.logger = logger;
  }
}
