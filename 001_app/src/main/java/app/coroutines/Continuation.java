package app.coroutines;

import kotlin.coroutines.d;

/**
 * Implementations receive the outcome of a suspended computation through resumeWith.
 */
public interface Continuation<T> {
    d getContext();

    void resumeWith(Object obj);
}
