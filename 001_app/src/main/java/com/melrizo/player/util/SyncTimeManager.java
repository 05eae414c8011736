package com.melrizo.player.util;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The clock shared with the sync host: the time-sync client reports the offset it measured
 * (onTimeSynced) or that it lost the host (onSyncLost). An offset that moves by a second or more
 * changes which schedule entries are due, so listeners re-check their schedule; losing the host
 * leaves them idle on the local clock.
 */
public class SyncTimeManager {

    public interface Listener {
        void onScheduleChanged();

        void onIdle();
    }

    static final long SIGNIFICANT_SHIFT_MS = 1000;

    /**
     * Copy-on-write lets a listener add or remove itself while listeners are being called.
     */
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private long offsetMillis;

    public void addListener(Listener listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    public void onTimeSynced(long offsetMillis) {
        // Compared with the previous offset before it is replaced. 200 ms then 1200 ms notifies;
        // 200 then 900 does not.
        boolean shifted = Math.abs(offsetMillis - this.offsetMillis) >= SIGNIFICANT_SHIFT_MS;
        this.offsetMillis = offsetMillis;
        if (!shifted) return;
        for (Listener listener : listeners) listener.onScheduleChanged();
    }

    public void onSyncLost() {
        // Back to 0, so the next sync is measured against the local clock.
        offsetMillis = 0;
        for (Listener listener : listeners) listener.onIdle();
    }
}
