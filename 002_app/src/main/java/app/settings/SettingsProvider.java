package app.settings;

import cache.SettingsCache;

import com.google.firebase.crashlytics.internal.settings.c_2;

/**
 * Gives access to the settings cache and the settings client.
 */
public interface SettingsProvider {
    SettingsCache getCache();

    c_2 getSettingsClient();
}
