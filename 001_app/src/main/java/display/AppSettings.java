package display;

import android.content.pm.PackageManager;

import com.melrizo.player.App;

/** The app facts the info display and the views read: the app's version, whether this is a tablet. */
public class AppSettings {
    private final App app;

    public AppSettings(App app) {
        this.app = app;
    }

    public String getAppVersion() {
        try {
            return app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // An empty version when the package manager cannot find this app's own package.
            return "";
        }
    }

    /** A tablet has a smallest screen width of 600 dp or more. */
    public boolean isTablet() {
        return app.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }
}
