package com.melrizo.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.melrizo.player.view.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void appStartsMainActivityWithItsFirstScreen() {
        assertSame(RuntimeEnvironment.getApplication(), App.getInstance());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView status = activity.findViewById(R.id.status_text);
        assertEquals(activity.getString(R.string.loading), status.getText().toString());
    }
}
