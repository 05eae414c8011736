package app.coroutines;

import kotlin.coroutines.CoroutineContext;

/**
 * Implementations receive the outcome of a suspended computation through resumeWith.
 */
public interface Continuation<T> {
    CoroutineContext getContext();

    void resumeWith(Object obj);
}
