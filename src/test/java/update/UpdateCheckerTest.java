/*
 * Checks UpdateChecker against the latest version stored in AppUpdater's device config. A newer
 * server version yields a message naming it. An equal, older or missing version fails with an
 * AppVersionLatestEx carrying the installed version.
 */
package update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import app.update.AppUpdater;

import com.melrizo.player.data.updater.AppVersionLatestEx;
import com.melrizo.player.vo.DeviceConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UpdateCheckerTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Returns the success value or the error, so one helper serves both tests.
     */
    private Object check(String latestVersion, String installed) {
        AppUpdater store = new AppUpdater(context);
        DeviceConfig config = new DeviceConfig();
        config.latestVersion = latestVersion;
        store.saveDeviceConfig(config);
        try {
            // RxJava's blockingGet rethrows a checked error wrapped in a RuntimeException, so
            // getCause hands back the exception the check failed with.
            return new UpdateChecker(store).checkForUpdate(context, installed).blockingGet();
        } catch (RuntimeException e) {
            return e.getCause();
        }
    }

    @Test
    public void aNewerServerVersionGivesAMessage() {
        // Versions compare part by part: minor 20 beats 19, so 5.20.0 is newer than 5.19.20.
        Object result = check("5.20.0", "5.19.20");
        assertTrue(result instanceof String);
        assertTrue(((String) result).contains("5.20.0"));
    }

    @Test
    public void theSameOlderOrNoServerVersionFailsWithTheInstalledVersion() {
        // 5.9.99 must count as older, since minor 9 is below 19, though it sorts after 5.19.20 as
        // a string; null stands for no server version.
        for (String latest : new String[] {"5.19.20", "5.9.99", null}) {
            Object result = check(latest, "5.19.20");
            assertTrue(String.valueOf(latest), result instanceof AppVersionLatestEx);
            assertEquals("5.19.20", ((AppVersionLatestEx) result).version);
        }
    }
}
