package player;

/** The slide on screen in the primary zone: its duration and the time it has left, in ms. */
public class ZoneProgress {
    /**
     * remaining is what is left of duration, e.g. 10000 and 4000 after six seconds.
     */
    public final long duration;
    public final long remaining;

    public ZoneProgress(long duration, long remaining) {
        this.duration = duration;
        this.remaining = remaining;
    }
}
