package source;

/** The time shown on the device's info display. */
public class ClockSource {
    /**
     * Wall-clock milliseconds since the epoch; the value jumps when the device clock is set.
     */
    public long now() {
        return System.currentTimeMillis();
    }
}
