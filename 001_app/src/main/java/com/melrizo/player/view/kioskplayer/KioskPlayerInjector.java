package com.melrizo.player.view.kioskplayer;

import android.content.Context;

import com.melrizo.player.data.RequestProxy;
import com.melrizo.player.data.local.room.CacheDatabase;

import core.CoreDependencies;

import app.update.AppUpdater;

/**
 * Field setters used by KioskComponent; each writes a package-private field on the fragment, which
 * must be set before onCreate builds the view model.
 */
public abstract class KioskPlayerInjector {
    public static void setContext(KioskPlayerFragment instance, Context context) {
        instance.appContext = context;
    }

    public static void setCacheDatabase(KioskPlayerFragment instance, CacheDatabase cacheDatabase) {
        instance.cacheDatabase = cacheDatabase;
    }

    public static void setDeviceRepository(KioskPlayerFragment instance, AppUpdater deviceRepository) {
        instance.deviceRepository = deviceRepository;
    }

    public static void setRequestProxy(KioskPlayerFragment instance, RequestProxy requestProxy) {
        instance.requestProxy = requestProxy;
    }

    public static void setCoreDependencies(KioskPlayerFragment instance, CoreDependencies coreDeps) {
        instance.coreDependencies = coreDeps;
    }
}
