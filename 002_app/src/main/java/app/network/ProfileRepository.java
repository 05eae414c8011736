package app.network;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * The screen-share profile, a setting: "screenShareUrl" in the "profile" preferences. No profile
 * (null) while it is not set, so callers use their own default URL.
 */
public class ProfileRepository {
    private final SharedPreferences prefs;

    public ProfileRepository(Context context) {
        prefs = context.getSharedPreferences("profile", Context.MODE_PRIVATE);
    }

    public ProfileInfo getProfile() {
        String url = prefs.getString("screenShareUrl", null);
        // An empty string counts as unset, like a missing key, so no profile ever carries an empty
        // URL.
        return TextUtils.isEmpty(url) ? null : new ProfileInfo(url);
    }
}
