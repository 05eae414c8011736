/*
 * Gives access to a SettingsCache and a Crashlytics SettingsController.
 */
package app.settings;

import cache.SettingsCache;

import com.google.firebase.crashlytics.internal.settings.SettingsController;

public interface SettingsProvider {
    SettingsCache getCache();

    SettingsController getSettingsClient();
}
