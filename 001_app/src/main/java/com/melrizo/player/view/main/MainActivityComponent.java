/*
 * Builds a per-activity dependency graph on top of an AppComponent. The Builder collects a
 * ViewModelModule and the AppComponent, and build() checks that both were given. The component
 * then hands out app-level objects by passing each request on to the AppComponent. Every value it
 * passes on goes through Preconditions.checkNotNull, so a null from the AppComponent fails at once
 * with a NullPointerException instead of reaching the activity. inject() fills the activity's
 * fields, including a MainViewModel built from twelve AppComponent values plus the module.
 */
package com.melrizo.player.view.main;

import di.ActivityComponent;
import injection.MainViewModelFactory;
import injection.ViewModelModule;

import android.content.Context;

import di.AppComponent;

import app.update.AppUpdater;

import app.device.AppPreferences;

import core.CoreDependencies;

import dagger.internal.Preconditions;

@SuppressWarnings({"unchecked", "rawtypes"})
public final class MainActivityComponent implements ActivityComponent {
  // Both fields are copied once from the Builder in initialize() and never reassigned, so the
  // component keeps whatever was set at build time.
  private ViewModelModule viewModelModule;

  private AppComponent appComponent;

  private MainActivityComponent(Builder builder) {
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  private void initialize(final Builder builder) {
    this.appComponent = builder.appComponent;
    this.viewModelModule = builder.viewModelModule;
  }

  @Override
  public Context context() {
    // The same null check wraps each getter below; its message is what the NullPointerException
    // carries if the AppComponent returns null.
    return Preconditions.checkNotNull(appComponent.context(), "Cannot return null from a non-@Nullable component method");
  }

  @Override
  public CoreDependencies coreDependencies() {
    return Preconditions.checkNotNull(appComponent.coreDependencies(), "Cannot return null from a non-@Nullable component method");
  }

  @Override
  public AppUpdater appUpdater() {
    return Preconditions.checkNotNull(appComponent.appUpdater(), "Cannot return null from a non-@Nullable component method");
  }

  @Override
  public AppPreferences appPreferences() {
    return Preconditions.checkNotNull(appComponent.appPreferences(), "Cannot return null from a non-@Nullable component method");
  }

  @Override
  public void inject(MainActivity activity) {
    injectMainActivity(activity);
  }

  @Override
  public MainViewModel viewModel() {
    // Nothing is cached in this component: each call asks the AppComponent again for all twelve
    // values and hands them, with the module, to MainViewModelFactory.create. So inject() and any
    // direct call each go through the factory.
    return MainViewModelFactory.create(viewModelModule, Preconditions.checkNotNull(appComponent.context(), "Cannot return null from a non-@Nullable component method"), Preconditions.checkNotNull(appComponent.coreDependencies(), "Cannot return null from a non-@Nullable component method"), Preconditions.checkNotNull(appComponent.appUpdater(), "Cannot return null from a non-@Nullable component method"), Preconditions.checkNotNull(appComponent.deviceIdentity(), "Cannot return null from a non-@Nullable component method"), Preconditions.checkNotNull(appComponent.requestProxy(), "Cannot return null from a non-@Nullable component method"), Preconditions.checkNotNull(appComponent.updateChecker(), "Cannot return null from a non-@Nullable component method"), Preconditions.checkNotNull(appComponent.appPreferences(), "Cannot return null from a non-@Nullable component method"), Preconditions.checkNotNull(appComponent.syncTimeManager(), "Cannot return null from a non-@Nullable component method"), Preconditions.checkNotNull(appComponent.esperApi(), "Cannot return null from a non-@Nullable component method"), Preconditions.checkNotNull(appComponent.socketClient(), "Cannot return null from a non-@Nullable component method"), Preconditions.checkNotNull(appComponent.profileRepository(), "Cannot return null from a non-@Nullable component method"), Preconditions.checkNotNull(appComponent.configStore(), "Cannot return null from a non-@Nullable component method"));
  }

  private MainActivity injectMainActivity(MainActivity instance) {
    // The view model is injected first. The other five fields come straight from the AppComponent:
    // the preferenceStore field receives the AppUpdater, and the analytics field receives
    // analyticsTracker().
    MainActivityInjector.injectViewModel(instance, viewModel());
    MainActivityInjector.injectAppPreferences(instance, Preconditions.checkNotNull(appComponent.appPreferences(), "Cannot return null from a non-@Nullable component method"));
    MainActivityInjector.injectPreferenceStore(instance, Preconditions.checkNotNull(appComponent.appUpdater(), "Cannot return null from a non-@Nullable component method"));
    MainActivityInjector.injectCoreDependencies(instance, Preconditions.checkNotNull(appComponent.coreDependencies(), "Cannot return null from a non-@Nullable component method"));
    MainActivityInjector.injectAnalytics(instance, Preconditions.checkNotNull(appComponent.analyticsTracker(), "Cannot return null from a non-@Nullable component method"));
    MainActivityInjector.injectProfileRepository(instance, Preconditions.checkNotNull(appComponent.profileRepository(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  public static final class Builder {
    private ViewModelModule viewModelModule;

    private AppComponent appComponent;

    private Builder() {
    }

    public Builder viewModelModule(ViewModelModule viewModelModule) {
      // Setters reject null at once with a NullPointerException, so build() can only find null for
      // a setter that was never called.
      this.viewModelModule = Preconditions.checkNotNull(viewModelModule);
      return this;
    }

    public Builder appComponent(AppComponent appComponent) {
      this.appComponent = Preconditions.checkNotNull(appComponent);
      return this;
    }

    public ActivityComponent build() {
      // A missing dependency stops build() with an IllegalStateException naming that type's
      // canonical name. The module is checked before the AppComponent.
      if (viewModelModule == null) {
        throw new IllegalStateException(ViewModelModule.class.getCanonicalName() + " must be set");
      }
      if (appComponent == null) {
        throw new IllegalStateException(AppComponent.class.getCanonicalName() + " must be set");
      }
      return new MainActivityComponent(this);
    }
  }
}
