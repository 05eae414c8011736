package app.slide;

import io.reactivex.Single;

/**
 * A request that runs once and gives one result.
 */
public interface RequestSingle<T> {
    /**
     * Returns the Single that carries the request's one result.
     */
    Single<T> request();
}
