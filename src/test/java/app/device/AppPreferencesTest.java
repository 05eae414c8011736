package app.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppPreferencesTest {

    @Test
    public void sharesTheStoreWithAppPreferences2() {
        Context context = RuntimeEnvironment.getApplication();
        AppPreferences settings = new AppPreferences(context);
        AppPreferences2 prefs = new AppPreferences2(context);

        prefs.setOfflineIndicator(false);
        assertFalse(settings.isOfflineIndicatorEnabled());

        settings.setConfigMode(3);
        assertEquals(3, prefs.getServerConfigType());

        // clear() keeps only the UUID.
        prefs.setUuid("6f1c0a8e-2b7d-4c55-9a53-0d1f7e2b9c10");
        settings.setUserId("screen-1");
        settings.clear();
        assertNull(settings.getUserId());
        assertEquals("6f1c0a8e-2b7d-4c55-9a53-0d1f7e2b9c10", prefs.getUuid());
    }
}
