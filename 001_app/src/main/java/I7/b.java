package I7;

/**
 * Receiver with four callbacks, one each for completion, error, value and subscription.
 */
public interface b {
    void a();

    void onError(Throwable error);

    void e(Object value);

    void g(c subscription);
}
