package di;

import android.content.Context;

import app.device.AppPreferences;
import app.device.DeviceIdentity;
import app.network.ProfileRepository;
import app.socket.DeviceSocketApi;
import app.update.AppUpdater;

import com.melrizo.player.data.RequestProxy;
import com.melrizo.player.data.local.room.CacheDatabase;
import com.melrizo.player.util.EsperApi;
import com.melrizo.player.util.SyncTimeManager;

import common.Analytics;
import config.ConfigStore;
import core.CoreDependencies;
import csv.PlaybackTracker;
import update.UpdateChecker;

/**
 * The parts the application holds for the whole program, as the screens' components ask for them.
 * Each accessor gives the part the main view model takes at that place.
 */
public interface AppComponent {
    Context context();

    CoreDependencies coreDependencies();

    AppUpdater appUpdater();

    AppPreferences appPreferences();

    DeviceIdentity deviceIdentity();

    RequestProxy requestProxy();

    UpdateChecker updateChecker();

    SyncTimeManager syncTimeManager();

    EsperApi esperApi();

    /**
     * Named socketClient, as the main view model takes it, though its type is DeviceSocketApi.
     */
    DeviceSocketApi socketClient();

    ProfileRepository profileRepository();

    ConfigStore configStore();

    /**
     * The view model module reads analytics through App.getInstance(), not through this accessor.
     */
    Analytics analyticsTracker();

    PlaybackTracker playbackTracker();

    CacheDatabase cacheDatabase();
}
