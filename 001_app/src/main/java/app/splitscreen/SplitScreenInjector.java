package app.splitscreen;

/**
 * Fills a SplitScreenFragment's injected fields. It must run before onCreate reads context and
 * coreDependencies.
 */
public interface SplitScreenInjector {
    void inject(SplitScreenFragment fragment);
}
