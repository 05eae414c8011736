package config;

/**
 * Holds the current server config, the stored device V5 JSON.
 */
public interface ConfigStore {
    /**
     * @return the latest config.
     */
    Object load();
}
