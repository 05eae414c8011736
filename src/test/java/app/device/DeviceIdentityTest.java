/*
 * Checks how DeviceIdentity picks a device UUID and keeps it in AppPreferences. A stored UUID
 * wins. Otherwise the UUID is derived from the Android ID, or from the telephony device id when
 * the Android ID has the value the last test names an emulator's. With no Android ID it is random.
 * setUp clears both the class's cached UUID and the stored one, so each test starts from nothing.
 */
package app.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class DeviceIdentityTest {
    private Context context;
    private AppPreferences prefs;

    @Before
    public void setUp() throws Exception {
        // The UUID is process-wide and App stores one at start; each test starts as a fresh install would.
        Field cached = DeviceIdentity.class.getDeclaredField("cachedUuid");
        cached.setAccessible(true);
        // The field is static, so it is read and set with a null owner.
        cached.set(null, null);
        context = RuntimeEnvironment.getApplication();
        prefs = new AppPreferences(context);
        prefs.setUuid(null);
    }

    @Test
    public void androidIdGivesTheSameStoredUuidToEveryInstance() {
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        // Expected value: the name-based UUID (version 3, MD5) of the Android ID's UTF-8 bytes.
        UUID expected = UUID.nameUUIDFromBytes("a1b2c3".getBytes(StandardCharsets.UTF_8));

        assertEquals(expected, new DeviceIdentity(context, prefs).getUuid());
        assertEquals(expected.toString(), prefs.getUuid());
        // The factory takes suppliers for the context and the preferences, and the identity it
        // provides gives the same UUID.
        DeviceIdentity built = DeviceIdentityFactory.create(() -> context, () -> prefs).provide();
        assertEquals(expected, built.getUuid());
    }

    @Test
    public void storedUuidWinsOverTheAndroidId() {
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        prefs.setUuid("6f1c0a8e-2b7d-4c55-9a53-0d1f7e2b9c10");

        assertEquals(UUID.fromString("6f1c0a8e-2b7d-4c55-9a53-0d1f7e2b9c10"),
            new DeviceIdentity(context, prefs).getUuid());
    }

    @Test
    public void noAndroidIdGivesARandomUuidThatIsKept() {
        // An empty Android ID counts as none, which leads to the random path.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "");

        UUID uuid = new DeviceIdentity(context, prefs).getUuid();
        assertNotNull(uuid);
        // The random UUID is saved, so the stored-UUID path returns it on the next read.
        assertEquals(uuid.toString(), prefs.getUuid());
    }

    @Test
    public void emulatorAndroidIdFallsBackToTheTelephonyDeviceId() {
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        Shadows.shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE))
            .setDeviceId("356938035643809");

        // The UUID is derived from the telephony id's bytes, not from the Android ID's.
        assertEquals(UUID.nameUUIDFromBytes("356938035643809".getBytes(StandardCharsets.UTF_8)),
            new DeviceIdentity(context, prefs).getUuid());
    }
}
