package update;

import android.content.Context;
import android.text.TextUtils;

import app.update.AppUpdater;

import com.melrizo.player.data.updater.AppVersionLatestEx;
import com.melrizo.player.util.ScreenUtils;

import io.reactivex.Single;

/**
 * Checks the installed version against the newest one the server's app config offers
 * (DeviceConfig.latestVersion, as last stored). A newer one gives a message naming both versions;
 * otherwise, or when the config names none, the check fails with AppVersionLatestEx.
 */
public class UpdateChecker {
    private final AppUpdater store;

    public UpdateChecker(AppUpdater store) {
        this.store = store;
    }

    public Single<String> checkForUpdate(Context context, String currentVersion) {
        // Runs when subscribed; no newer version ends the Single with an error, not an empty
        // result.
        return Single.fromCallable(() -> {
            String latest = store.getDeviceConfig().latestVersion;
            // A result of 0 or more means the installed version is not older, so equal versions
            // also fail.
            if (TextUtils.isEmpty(latest) || ScreenUtils.compareVersions(currentVersion, latest) >= 0) {
                throw new AppVersionLatestEx(currentVersion);
            }
            return "Version " + latest + " is available (installed " + currentVersion + ") for "
                    + context.getPackageName();
        });
    }
}
