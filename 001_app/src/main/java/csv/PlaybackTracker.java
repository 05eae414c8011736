/*
 * Appends proof-of-play CSV rows in one folder for the device the SessionStore names: the latest
 * tracked one with proof of play on. Every record call looks that device up afresh, so untracking
 * it or turning the feature off stops the writing at once. playback.csv gets play-time rows, and
 * video.csv gets event rows of device id, current epoch millis, event kind and details.
 */
package csv;

import com.melrizo.player.vo.Device;

import java.io.File;
import java.util.Arrays;

/**
 * Proof of play: while a tracked device has the proofOfPlay feature on, play-time records go to
 * playback.csv and video events (errors, dropped frames, formats) to video.csv in the given
 * folder. Each screen session tracks its own device in the SessionStore.
 */
public class PlaybackTracker {
    private final File dir;
    private final SessionStore sessions;

    public PlaybackTracker(File dir, SessionStore sessions) {
        this.dir = dir;
        this.sessions = sessions;
    }

    /**
     * Tracking a session id again replaces its device but keeps its first place in the order,
     * because a LinkedHashMap keeps insertion order when a key is put again.
     */
    public void track(String sessionId, Device device) {
        sessions.put(sessionId, device);
    }

    public void untrack(String sessionId) {
        sessions.remove(sessionId);
    }

    public boolean isEnabled() {
        return currentDevice() != null;
    }

    public void record(PlaybackRecord record) {
        Device device = currentDevice();
        // A record with no id, a start of 0 or an end before its start is dropped; e.g. start
        // 1000, end 4000 and duration 3000 give the row deviceId,id,1000,4000,3000.
        if (device == null || !record.isValid()) return;
        write("playback.csv", device._id, record.id, String.valueOf(record.start),
                String.valueOf(record.end), String.valueOf(record.scheduleDuration));
    }

    public void recordError(Throwable error, String message) {
        Device device = currentDevice();
        if (device == null) return;
        write("video.csv", device._id, now(), "error", message, String.valueOf(error));
    }

    public void recordDroppedFrames(int droppedFrames) {
        Device device = currentDevice();
        if (device == null) return;
        write("video.csv", device._id, now(), "droppedFrames", String.valueOf(droppedFrames));
    }

    public void recordVideoFormat(String codecs, int width, int height, float frameRate) {
        Device device = currentDevice();
        if (device == null) return;
        write("video.csv", device._id, now(), "format", codecs, width + "x" + height, String.valueOf(frameRate));
    }

    private Device currentDevice() {
        return sessions.proofOfPlayDevice();
    }

    private void write(String fileName, String... columns) {
        for (int i = 0; i < columns.length; i++) {
            // Null columns become empty cells; the varargs array is changed in place before it is
            // listed.
            if (columns[i] == null) columns[i] = "";
        }
        dir.mkdirs();
        CsvWriter.appendRow(new File(dir, fileName), Arrays.asList(columns));
    }

    private static String now() {
        return String.valueOf(System.currentTimeMillis());
    }
}
