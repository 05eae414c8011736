package configimpl;

import config.ConfigStore;

/**
 * Keeps the latest config JSON in memory; AppPreferences seeds it and pushes every change.
 */
public class ConfigStoreImpl implements ConfigStore {
    // Written by the preferences listener and read from any thread.
    private volatile String json;

    /**
     * Instances come only from create.
     */
    private ConfigStoreImpl(String json) {
        this.json = json;
    }

    public static ConfigStoreImpl create(String json) {
        return new ConfigStoreImpl(json);
    }

    @Override
    public Object load() {
        // Returns the JSON String exactly as last given, which is null if it was given null.
        return this.json;
    }

    public void update(String json) {
        this.json = json;
    }
}
