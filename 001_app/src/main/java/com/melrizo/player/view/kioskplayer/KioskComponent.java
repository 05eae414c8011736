/*
 * Supplies a KioskPlayerFragment with app-level objects taken from an AppComponent. The nested
 * builder must be given a non-null AppComponent before build(), otherwise build() throws
 * IllegalStateException. inject() writes the context, core dependencies, updater, request proxy
 * and cache database into the fragment through KioskPlayerInjector. The fragment reads these
 * fields in onCreate, so injection has to happen before that.
 */
package com.melrizo.player.view.kioskplayer;

import app.kiosk.KioskInjector;

import di.AppComponent;

import dagger.internal.Preconditions;





/**
 * Injects app-level dependencies into a KioskPlayerFragment when inject is called.
 */
public final class KioskComponent implements KioskInjector {
    private AppComponent appComponent;

    private KioskComponent(KioskComponentBuilder builder) {
        initialize(builder);
    }

    public static KioskComponentBuilder builder() {
        return new KioskComponentBuilder();
    }

    private void initialize(final KioskComponentBuilder builder) {
        this.appComponent = builder.appComponent;
    }

    private KioskPlayerFragment injectFragment(KioskPlayerFragment instance) {
        // Each value is null-checked before it is assigned, so an AppComponent that returns null
        // fails here with a NullPointerException instead of later in the fragment's onCreate.
        KioskPlayerInjector.setContext(instance, Preconditions.checkNotNull(this.appComponent.context(), "Cannot return null from a non-@Nullable component method"));
        KioskPlayerInjector.setCoreDependencies(instance, Preconditions.checkNotNull(this.appComponent.coreDependencies(), "Cannot return null from a non-@Nullable component method"));
        // The fragment field named deviceRepository receives the object returned by appUpdater().
        KioskPlayerInjector.setDeviceRepository(instance, Preconditions.checkNotNull(this.appComponent.appUpdater(), "Cannot return null from a non-@Nullable component method"));
        KioskPlayerInjector.setRequestProxy(instance, Preconditions.checkNotNull(this.appComponent.requestProxy(), "Cannot return null from a non-@Nullable component method"));
        KioskPlayerInjector.setCacheDatabase(instance, Preconditions.checkNotNull(this.appComponent.cacheDatabase(), "Cannot return null from a non-@Nullable component method"));
        return instance;
    }

    @Override
    public void inject(KioskPlayerFragment fragment) {
        injectFragment(fragment);
    }

    public static final class KioskComponentBuilder {
        private AppComponent appComponent;

        private KioskComponentBuilder() {
        }

        public KioskComponentBuilder setAppComponent(AppComponent appComponent) {
            // A null argument throws right away, so build() can only find null when this setter
            // was never called.
            this.appComponent = Preconditions.checkNotNull(appComponent);
            return this;
        }

        public KioskInjector build() {
            if (this.appComponent == null) {
                throw new IllegalStateException(AppComponent.class.getCanonicalName() + " must be set");
            }
            return new KioskComponent(this);
        }
    }
}
