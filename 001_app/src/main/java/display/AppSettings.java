package display;

import android.content.pm.PackageManager;

import com.melrizo.player.App;

/** The app facts the info display adds: the app's version. */
public class AppSettings {
    private final App app;

    public AppSettings(App app) {
        this.app = app;
    }

    public String getAppVersion() {
        try {
            return app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
