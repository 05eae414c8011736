/*
 * Builds the main view model by handing every argument, in order, to the module's
 * provideMainViewModel and checking the result.
 */
package injection;

import android.content.Context;

import app.device.AppPreferences;
import app.device.DeviceIdentity;
import app.network.ProfileRepository;
import app.socket.DeviceSocketApi;
import app.update.AppUpdater;

import com.melrizo.player.data.RequestProxy;
import com.melrizo.player.util.EsperApi;
import com.melrizo.player.util.SyncTimeManager;
import com.melrizo.player.view.main.MainViewModel;

import config.ConfigStore;
import core.CoreDependencies;
import dagger.internal.Preconditions;
import update.UpdateChecker;

/**
 * Builds the main view model through the module; the module must not return null.
 */
public final class MainViewModelFactory {

    /**
     * Only static use; no instances.
     */
    private MainViewModelFactory() {
    }

    /**
     * Each call asks the module again; ViewModelModule builds a new view model each time, so
     * nothing is shared between calls.
     */
    public static MainViewModel create(ViewModelModule module, Context context, CoreDependencies coreDependencies,
                                       AppUpdater appUpdater, DeviceIdentity deviceIdentity, RequestProxy requestProxy,
                                       UpdateChecker updateChecker, AppPreferences settings, SyncTimeManager syncTimeManager,
                                       EsperApi esperApi, DeviceSocketApi socketClient, ProfileRepository profileRepository,
                                       ConfigStore configStore) {
        // Dagger's Preconditions.checkNotNull throws a NullPointerException with this message if
        // the module returns null, so a caller never gets a null view model.
        return Preconditions.checkNotNull(module.provideMainViewModel(context, coreDependencies, appUpdater, deviceIdentity,
                requestProxy, updateChecker, settings, syncTimeManager, esperApi, socketClient, profileRepository, configStore),
                "Cannot return null from a non-@Nullable @Provides method");
    }
}
