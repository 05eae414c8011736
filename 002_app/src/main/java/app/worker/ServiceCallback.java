package app.worker;

/**
 * Told by a ServiceStarter whether the service it was asked to start has started.
 */
public interface ServiceCallback {
    /**
     * true once the service has started, false otherwise.
     */
    void onResult(boolean started);
}
