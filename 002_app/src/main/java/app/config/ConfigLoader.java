package app.config;

/**
 * The application's config loader (AppWiring.setConfigLoader); no part reads it yet.
 */
public class ConfigLoader {
}
