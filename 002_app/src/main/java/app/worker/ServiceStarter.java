/*
 * Defines how a service class is started with an executor and a callback.
 */
package app.worker;

import java.util.concurrent.Executor;

public interface ServiceStarter {
    void start(Class serviceClass, Executor executor, ServiceCallback callback);
}
