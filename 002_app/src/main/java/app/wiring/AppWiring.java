/*
 * Injects each of App's collaborators from outside its package: every method writes its argument
 * straight into one field of the given App and does nothing else. Since AppWiring is neither in
 * App's package nor a subclass of it, those fields must be public for these assignments to
 * compile. No setter reads another field, so they can be called in any order, and calling one
 * again replaces the earlier value. The class is abstract and keeps no state of its own, so
 * callers reach it through the static methods.
 */
package app.wiring;

/**
 * Static setters that inject each dependency into its field on
 * {@link com.melrizo.player.App}.
 */
public abstract class AppWiring {

    /**
     * A null value is stored as is, so App's sessionStore reads null afterwards; a null app throws
     * NullPointerException at the assignment.
     */
    public static void setSessionStore(com.melrizo.player.App app, csv.SessionStore value) {
        app.sessionStore = value;
    }

    public static void setAppInfo(com.melrizo.player.App app, com.melrizo.player.util.AppInfo value) {
        app.appInfo = value;
    }

    public static void setDeviceInfo(com.melrizo.player.App app, com.melrizo.player.vo.DeviceInfo value) {
        app.deviceInfo = value;
    }

    public static void setNetworkMonitor(com.melrizo.player.App app, monitor.NetworkMonitor value) {
        app.networkMonitor = value;
    }

    public static void setServerConfigManager(com.melrizo.player.App app, app.network.ServerConfigManager value) {
        app.serverConfigManager = value;
    }

    public static void setDownloadManager(com.melrizo.player.App app, com.melrizo.player.util.DownloadManager value) {
        app.downloadManager = value;
    }

    public static void setAppUpdater(com.melrizo.player.App app, app.update.AppUpdater value) {
        app.appUpdater = value;
    }

    public static void setStorageManager(com.melrizo.player.App app, app.slide.StorageManager value) {
        app.storageManager = value;
    }

    public static void setClock(com.melrizo.player.App app, com.melrizo.player.util.Clock value) {
        app.clock = value;
    }

    public static void setAppPreferences(com.melrizo.player.App app, app.device.AppPreferences value) {
        app.appPreferences = value;
    }

    public static void setRequestProxy(com.melrizo.player.App app, com.melrizo.player.data.RequestProxy value) {
        app.requestProxy = value;
    }

    public static void setRestDataDomain(com.melrizo.player.App app, com.melrizo.player.data.remote.RestDataDomain value) {
        app.restDataDomain = value;
    }

    /**
     * The image loader slot is typed as Glide itself, so only a Glide instance, or a subclass of
     * it, can be injected here.
     */
    public static void setImageLoader(com.melrizo.player.App app, com.bumptech.glide.Glide value) {
        app.imageLoader = value;
    }

    public static void setServerSelector(com.melrizo.player.App app, app.socket.ServerSelector value) {
        app.serverSelector = value;
    }

    public static void setDeviceSocketApi(com.melrizo.player.App app, app.socket.DeviceSocketApi value) {
        app.deviceSocketApi = value;
    }

    public static void setTimerService(com.melrizo.player.App app, app.timer.TimerService value) {
        app.timerService = value;
    }

    public static void setTaskRunner(com.melrizo.player.App app, app.task.TaskRunner value) {
        app.taskRunner = value;
    }

    public static void setDeviceIdentity(com.melrizo.player.App app, app.device.DeviceIdentity value) {
        app.deviceIdentity = value;
    }

    /**
     * Writes are plain field stores without synchronization; whether another thread sees the new
     * configLoader depends on how the App is handed to it after wiring.
     */
    public static void setConfigLoader(com.melrizo.player.App app, app.config.ConfigLoader value) {
        app.configLoader = value;
    }
}
