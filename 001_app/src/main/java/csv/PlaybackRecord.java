package csv;

/**
 * One proof-of-play row: what played (its id), from when to when (epoch millis), and how long
 * the schedule meant it to play.
 */
public class PlaybackRecord {
    public final String id;
    public final long start;
    public final long end;
    public final long scheduleDuration;

    public PlaybackRecord(String id, long start, long end, long scheduleDuration) {
        this.id = id;
        this.start = start;
        this.end = end;
        this.scheduleDuration = scheduleDuration;
    }

    /** An id and a start before (or at) the end. */
    public boolean isValid() {
        // A start of 0 or less fails; equal start and end is a valid zero-length play.
        // scheduleDuration is not checked.
        return id != null && !id.isEmpty() && start > 0 && end >= start;
    }
}
