/*
 * Boots the application Robolectric builds for the test and checks that App.getInstance is that
 * same object, with its request proxy, socket API and device UUID in place. It then checks that a
 * freshly set-up MainActivity's status text shows the loading string as its first screen.
 */
package com.melrizo.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.widget.TextView;

import com.melrizo.player.view.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void appWiresItsPartsAndStartsMainActivityWithItsFirstScreen() {
        App app = App.getInstance();
        assertSame(RuntimeEnvironment.getApplication(), app);
        assertNotNull(app.requestProxy);
        assertNotNull(app.deviceSocketApi);
        // The accessor hands back the very object held in the appPreferences field, not a new one.
        assertSame(app.appPreferences, app.appPreferences());
        assertNotNull(app.deviceIdentity.getUuid());

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView status = activity.findViewById(R.id.status_text);
        assertEquals(activity.getString(R.string.loading), status.getText().toString());
    }
}
