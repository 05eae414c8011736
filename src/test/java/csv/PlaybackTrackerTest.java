/*
 * Checks that PlaybackTracker appends one line to playback.csv for each valid play of a device
 * tracked with proofOfPlay on. A record whose end time is before its start time is skipped. So is
 * a record that arrives after untrack, so four records produce two lines.
 */
package csv;

import static org.junit.Assert.assertEquals;

import com.melrizo.player.vo.Device;
import com.melrizo.player.vo.FeatureRest;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** J34: one CSV row per play while proof of play is on. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class PlaybackTrackerTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void eachPlayWritesOneRow() throws Exception {
        // The tracker writes into the temporary root, which is where the test later reads
        // playback.csv.
        PlaybackTracker tracker = new PlaybackTracker(dir.getRoot(), new SessionStore());
        Device device = new Device();
        device._id = "dev1";
        device.feature = new FeatureRest();
        device.feature.proofOfPlay = true;
        tracker.track("main", device);

        tracker.record(new PlaybackRecord("asset1", 1000, 6000, 5000));
        tracker.record(new PlaybackRecord("asset2", 6000, 9000, 3000));
        tracker.record(new PlaybackRecord("asset3", 9000, 8000, 3000)); // ends before it starts: not a play
        tracker.untrack("main");
        tracker.record(new PlaybackRecord("asset4", 9000, 12000, 3000)); // not tracked: not written

        // A row holds the device id, then the record's asset id, start, end and duration, in
        // constructor order.
        List<String> rows = Files.readAllLines(new File(dir.getRoot(), "playback.csv").toPath());
        assertEquals(2, rows.size());
        assertEquals("dev1,asset1,1000,6000,5000", rows.get(0));
    }
}
