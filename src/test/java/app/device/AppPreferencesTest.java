/*
 * Checks that separate AppPreferences objects over one Context read and write the same stored
 * keys. It also checks that unset keys fall back to resource defaults, and that clearing keeps
 * only the UUID. Each test writes through one instance and reads through another.
 */
package app.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppPreferencesTest {

    @Test
    public void instancesShareTheKeysAndClearKeepsTheUuid() {
        Context context = RuntimeEnvironment.getApplication();
        AppPreferences settings = new AppPreferences(context);
        AppPreferences prefs = new AppPreferences(context);

        // Written through prefs and read through settings, so the value lives in shared storage,
        // not in either object.
        prefs.setOfflineIndicatorEnabled(false);
        assertFalse(settings.isOfflineIndicatorEnabled());

        settings.setServerConfigType(3);
        assertEquals(3, prefs.getServerConfigType());

        // clearPreferencesExceptUuid() keeps only the UUID.
        prefs.setUuid("6f1c0a8e-2b7d-4c55-9a53-0d1f7e2b9c10");
        settings.setUserId("screen-1");
        settings.clearPreferencesExceptUuid();
        // The user id set just before the clear reads back as null afterwards.
        assertNull(settings.getUserId());
        assertEquals("6f1c0a8e-2b7d-4c55-9a53-0d1f7e2b9c10", prefs.getUuid());
    }

    @Test
    public void readsResourceDefaultsThenStoredValues() {
        Context context = RuntimeEnvironment.getApplication();
        AppPreferences prefs = new AppPreferences(context);
        // Unset keys give the defaults of res/values/bools.xml.
        assertTrue(prefs.isAutoStart());
        assertTrue(prefs.isKeepOnTop());
        assertFalse(prefs.isAccessCode());
        assertTrue(prefs.isOfflineIndicatorEnabled());
        assertEquals(1200, prefs.getSlideDuration());

        prefs.setAutoStart(false);
        prefs.setSlideDuration(30);
        prefs.setDeviceV5("{\"_id\":\"d1\"}");

        // A new instance reads the stored values, which now replace the resource defaults checked
        // above.
        AppPreferences again = new AppPreferences(context);
        assertFalse(again.isAutoStart());
        assertEquals(30, again.getSlideDuration());
        // The device V5 write reached the config store of the first instance through its listener.
        assertEquals("{\"_id\":\"d1\"}", prefs.getServerConfig());
    }
}
