package app.splitscreen;

/**
 * Fills a SplitScreenFragment's injected fields. It must run before o1 reads context and
 * dataSource.
 */
public interface SplitScreenInjector {
    void inject(SplitScreenFragment fragment);
}
