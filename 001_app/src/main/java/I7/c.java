package I7;

/**
 * Handle that a subscriber can cancel, or request count more items through.
 */
public interface c {
    void cancel();

    void k(long count);
}
