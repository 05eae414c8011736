/*
 * Keeps the app context, core dependencies, updater, request proxy, cache database and kiosk
 * player it was constructed with, and hands all six to a new KioskPlayerViewModel each time the
 * lifecycle library asks this factory to create a view model.
 */
package app.kiosk;

import android.content.Context;

import androidx.lifecycle.ViewModel;

import core.CoreDependencies;
import app.update.AppUpdater;

import com.melrizo.player.data.RequestProxy;
import com.melrizo.player.data.local.room.CacheDatabase;
import com.melrizo.player.view.kioskplayer.KioskPlayerViewModel;
import com.melrizo.player.vo.KioskPlayer;

/**
 * Creating KioskPlayerViewModel on demand
 */
public class KioskPlayerViewModelFactory extends androidx.lifecycle.ViewModelProvider.NewInstanceFactory {
    /**
     * The references are stored as given and passed unchanged to every view model this factory
     * creates, so all of those view models share the same player, proxy and database.
     */
    private final Context appContext;
    private final CoreDependencies coreDependencies;
    private final AppUpdater deviceRepository;
    private final RequestProxy requestProxy;
    private final CacheDatabase cacheDatabase;
    private final KioskPlayer kioskPlayer;

    public KioskPlayerViewModelFactory(Context appContext,
                                       CoreDependencies coreDependencies,
                                       AppUpdater deviceRepository,
                                       RequestProxy requestProxy,
                                       CacheDatabase cacheDatabase,
                                       KioskPlayer kioskPlayer) {
        super();
        this.appContext = appContext;
        this.coreDependencies = coreDependencies;
        this.deviceRepository = deviceRepository;
        this.requestProxy = requestProxy;
        this.cacheDatabase = cacheDatabase;
        this.kioskPlayer = kioskPlayer;
    }

    @Override
    public ViewModel create(Class modelClass) {
        // Each call constructs a fresh KioskPlayerViewModel; keeping one instance across
        // configuration changes is left to the ViewModelProvider that calls create.
        return new KioskPlayerViewModel(appContext, coreDependencies, deviceRepository, requestProxy, cacheDatabase, kioskPlayer);
    }
}
