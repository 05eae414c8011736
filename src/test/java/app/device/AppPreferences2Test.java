package app.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppPreferences2Test {

    @Test
    public void readsResourceDefaultsThenStoredValues() {
        Context context = RuntimeEnvironment.getApplication();
        AppPreferences2 prefs = new AppPreferences2(context);
        // Unset keys give the defaults of res/values/bools.xml.
        assertTrue(prefs.isAutoStart());
        assertTrue(prefs.isKeepOnTop());
        assertFalse(prefs.isAccessCode());
        assertTrue(prefs.isOfflineIndicator());
        assertEquals(1200, prefs.getSlideDuration());

        prefs.setAutoStart(false);
        prefs.setSlideDuration(30);
        prefs.setDeviceV5("{\"_id\":\"d1\"}");

        AppPreferences2 again = new AppPreferences2(context);
        assertFalse(again.isAutoStart());
        assertEquals(30, again.getSlideDuration());
        // The device V5 write reached the config store of the first instance through its listener.
        assertEquals("{\"_id\":\"d1\"}", prefs.getServerConfig());
    }
}
