/*
 * Writes a StringPair into an Android Parcel and reads it back through its CREATOR, checking that
 * both fields survive; Robolectric supplies the Parcel.
 */
package app.model.parcel;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = android.app.Application.class)
public class StringPairTest {
    @Test
    public void parcelRoundTrip() {
        Parcel parcel = Parcel.obtain();
        new StringPair("volume", "40").writeToParcel(parcel, 0);
        // Rewinds to the start so createFromParcel reads from where writeToParcel began writing.
        parcel.setDataPosition(0);
        StringPair copy = StringPair.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        assertEquals("volume", copy.key);
        assertEquals("40", copy.value);
    }
}
