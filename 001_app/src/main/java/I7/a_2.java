package I7;

/**
 * A source that takes one b subscriber.
 */
public interface a_2 {
    void b(b subscriber);
}
