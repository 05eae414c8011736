/*
 * Builds the main view model from the application's parts, passing the arguments straight through
 * to its constructor and adding the application's analytics tracker.
 */
package injection;

import android.content.Context;

import app.device.AppPreferences;
import app.device.DeviceIdentity;
import app.network.ProfileRepository;
import app.socket.DeviceSocketApi;
import app.update.AppUpdater;

import com.melrizo.player.App;
import com.melrizo.player.data.RequestProxy;
import com.melrizo.player.util.EsperApi;
import com.melrizo.player.util.SyncTimeManager;
import com.melrizo.player.view.main.MainViewModel;

import config.ConfigStore;
import core.CoreDependencies;
import update.UpdateChecker;

/**
 * Makes the screens' view models from the application's parts; the analytics is the application's
 * own.
 */
public class ViewModelModule {

    /**
     * Called through MainViewModelFactory.create, which rejects a null return.
     */
    public MainViewModel provideMainViewModel(Context context, CoreDependencies coreDependencies, AppUpdater appUpdater,
                                              DeviceIdentity deviceIdentity, RequestProxy requestProxy, UpdateChecker updateChecker,
                                              AppPreferences settings, SyncTimeManager syncTimeManager, EsperApi esperApi,
                                              DeviceSocketApi socketClient, ProfileRepository profileRepository, ConfigStore configStore) {
        // Each call makes a new MainViewModel; the analytics tracker is not a parameter but is
        // read from App.getInstance() at call time, so the application instance must be reachable
        // before this runs.
        return new MainViewModel(context, coreDependencies, appUpdater, deviceIdentity, requestProxy, updateChecker, settings,
                syncTimeManager, esperApi, socketClient, profileRepository, configStore, App.getInstance().analyticsTracker());
    }
}
