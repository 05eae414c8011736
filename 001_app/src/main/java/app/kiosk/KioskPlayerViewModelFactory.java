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
     * Every model created gets the same dependencies and the same kiosk player.
     */
    private final Context appContext;
    private final CoreDependencies repository;
    private final AppUpdater preferences;
    private final RequestProxy requestProxy;
    private final CacheDatabase database;
    private final KioskPlayer kioskPlayer;

    public KioskPlayerViewModelFactory(Context appCtx,
                                       CoreDependencies repository,
                                       AppUpdater preferences,
                                       RequestProxy requestProxy,
                                       CacheDatabase database,
                                       KioskPlayer kioskPlayer) {
        super();
        this.appContext = appCtx;
        this.repository = repository;
        this.preferences = preferences;
        this.requestProxy = requestProxy;
        this.database = database;
        this.kioskPlayer = kioskPlayer;
    }

    @Override
    public ViewModel create(Class modelClass) {
        // Ignores modelClass and always builds a KioskPlayerViewModel.
        return new KioskPlayerViewModel(appContext, repository, preferences, requestProxy, database, kioskPlayer);
    }
}
