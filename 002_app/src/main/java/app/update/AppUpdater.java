package app.update;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.melrizo.player.App;
import com.melrizo.player.vo.AutoUpdate;
import com.melrizo.player.vo.BackgroundMusicAsset;
import com.melrizo.player.vo.Device;
import com.melrizo.player.vo.DeviceConfig;
import com.melrizo.player.vo.DeviceRequest;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.subjects.BehaviorSubject;

/**
 * The store of what the server assigned to this screen: its device request, the device, the app
 * config, the orientation, the auto update choice and the background music asset. Each value is kept
 * as JSON in the app's preferences; saving a device tells those who observe it.
 */
public class AppUpdater {
    private static final String KEY_DEVICE_REQUEST = "device_request";
    private static final String KEY_DEVICE = "device";
    private static final String KEY_DEVICE_CONFIG = "device_config";
    private static final String KEY_ORIENTATION = "orientation";
    private static final String KEY_AUTO_UPDATE = "auto_update";
    private static final String KEY_BACKGROUND_MUSIC = "background_music_asset";

    private final SharedPreferences prefs;
    private final Gson gson = new Gson();
    private final BehaviorSubject<Device> device = BehaviorSubject.create();

    public AppUpdater(Context context) {
        prefs = context.getSharedPreferences("app_updater", Context.MODE_PRIVATE);
        // The BehaviorSubject replays the stored device, so later observers get it at once.
        Device stored = getDevice();
        if (stored != null) device.onNext(stored);
    }

    private <T> T read(String key, Class<T> type) {
        String json = prefs.getString(key, null);
        // A missing key gives null. Stored JSON that no longer fits the type makes Gson throw.
        return json == null ? null : gson.fromJson(json, type);
    }

    private void write(String key, Object value) {
        // Writing null removes the key in SharedPreferences, so a later read gives null or the
        // getter's default.
        prefs.edit().putString(key, value == null ? null : gson.toJson(value)).apply();
    }

    /** Forgets everything the server assigned, so the screen registers anew. */
    public Completable clear() {
        // commit is synchronous, so the preferences are empty when the Completable completes.
        // Nothing runs until subscription.
        return Completable.fromAction(() -> prefs.edit().clear().commit());
    }

    public DeviceRequest getDeviceRequest() {
        return read(KEY_DEVICE_REQUEST, DeviceRequest.class);
    }

    public void saveDeviceRequest(DeviceRequest request) {
        write(KEY_DEVICE_REQUEST, request);
    }

    public Device getDevice() {
        return read(KEY_DEVICE, Device.class);
    }

    public Single<Device> saveDevice(Device value) {
        // This runs only at subscription. The device is stored before observers hear of it, so
        // getDevice already returns the new one when they run. A null value fails the Single: the
        // subject rejects null after the key was removed.
        return Single.fromCallable(() -> {
            write(KEY_DEVICE, value);
            device.onNext(value);
            return value;
        });
    }

    public Observable<Device> observeDevice() {
        // There is no emission before a device was stored or saved.
        return device;
    }

    /** The stored app config, or an empty one before the server gave any. */
    public DeviceConfig getDeviceConfig() {
        DeviceConfig config = read(KEY_DEVICE_CONFIG, DeviceConfig.class);
        return config != null ? config : new DeviceConfig();
    }

    public void saveDeviceConfig(DeviceConfig config) {
        write(KEY_DEVICE_CONFIG, config);
    }

    public String getOrientation() {
        // Gives "" when unset, including after setOrientation(null).
        return prefs.getString(KEY_ORIENTATION, "");
    }

    public void setOrientation(String orientation) {
        prefs.edit().putString(KEY_ORIENTATION, orientation).apply();
    }

    public AutoUpdate getAutoUpdate() {
        AutoUpdate update = read(KEY_AUTO_UPDATE, AutoUpdate.class);
        return update != null ? update : AutoUpdate.autoUpdateDefault();
    }

    public void saveAutoUpdate(AutoUpdate update) {
        write(KEY_AUTO_UPDATE, update);
    }

    /** The title the auto update dialogs show: the settings' dialog title, null for the layout's own. */
    public String getDialogTitle() {
        return App.getInstance().appPreferences().getDialogTitle();
    }

    public BackgroundMusicAsset getBackgroundMusicAsset() {
        return read(KEY_BACKGROUND_MUSIC, BackgroundMusicAsset.class);
    }

    public Single<BackgroundMusicAsset> saveBackgroundMusicAsset(BackgroundMusicAsset asset) {
        // Nothing is written until subscription.
        return Single.fromCallable(() -> {
            write(KEY_BACKGROUND_MUSIC, asset);
            return asset;
        });
    }
}
