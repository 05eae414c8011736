package app.device;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The settings store used by the screens and dialogs. It is the same "PREF_KEY_CONFIG" file as
 * AppPreferences2: values both know are read through AppPreferences2's keys, the others are kept
 * here beside them.
 */
public class AppPreferences extends AppPreferences2 {
    private final SharedPreferences prefs;

    public AppPreferences(Context context) {
        super(context);
        // The same SharedPreferences instance AppPreferences2 holds.
        this.prefs = context.getSharedPreferences("PREF_KEY_CONFIG", Context.MODE_PRIVATE);
    }

    public boolean isOfflineIndicatorEnabled() {
        return isOfflineIndicator();
    }

    public void setOfflineIndicatorEnabled(boolean value) {
        setOfflineIndicator(value);
    }

    public boolean isDownloadingStatusEnabled() {
        return isShowDownloading();
    }

    public void setDownloadingStatusEnabled(boolean value) {
        setShowDownloading(value);
    }

    /**
     * The server config mode, 0 production, 1 develop, 2 beta, 3 QA, 4 sandbox.
     */
    public int getConfigMode() {
        return getServerConfigType();
    }

    public void setConfigMode(int value) {
        setServerConfigType(value);
    }

    public boolean isExperimentalMode() {
        return isWebviewExperimental();
    }

    public void setExperimentalMode(boolean value) {
        setWebviewExperimental(value);
    }

    /**
     * The chosen sync-play host.
     */
    public void setHostAddress(String value) {
        setSyncPlayServer(value);
    }

    public boolean isRestartTimeEnabled() {
        return isAlarm();
    }

    /**
     * @return the daily restart time, "hour:minute".
     */
    public String getRestartTime() {
        return getAlarmTime();
    }

    public String getDefaultRestartHour() {
        return getDayRestartHour();
    }

    public String getUptimeHours() {
        return getForceRestartDuration();
    }

    /**
     * Removes every setting but the device UUID.
     */
    public void clear() {
        clearPreferencesExceptUuid();
    }

    public String getUserId() {
        return this.prefs.getString("PREF_KEY_USER_ID", null);
    }

    public void setUserId(String value) {
        this.prefs.edit().putString("PREF_KEY_USER_ID", value).apply();
    }

    public int getOffset() {
        return this.prefs.getInt("PREF_KEY_OFFSET", 0);
    }

    public boolean isAudioWarningEnabled() {
        return this.prefs.getBoolean("PREF_KEY_AUDIO_WARNING", true);
    }

    public void setDeviceLoaded(boolean value) {
        this.prefs.edit().putBoolean("PREF_KEY_DEVICE_LOADED", value).apply();
    }

    public String getSyncSettings() {
        return this.prefs.getString("PREF_KEY_SYNC_SETTINGS", null);
    }

    public String getFontFamily() {
        return this.prefs.getString("PREF_KEY_FONT_FAMILY", null);
    }

    public String getDialogTitle() {
        return this.prefs.getString("PREF_KEY_DIALOG_TITLE", null);
    }

    public int getDelay() {
        return this.prefs.getInt("PREF_KEY_DELAY", 0);
    }

    public void setDelay(int value) {
        this.prefs.edit().putInt("PREF_KEY_DELAY", value).apply();
    }

    /**
     * The sync host mode: 0 auto, 1 list, 2 ip, 3 off.
     */
    public int getHostMode() {
        return this.prefs.getInt("PREF_KEY_HOST_MODE", 0);
    }

    public void setHostMode(int value) {
        this.prefs.edit().putInt("PREF_KEY_HOST_MODE", value).apply();
    }

    public boolean isAutoSync() {
        return this.prefs.getBoolean("PREF_KEY_AUTO_SYNC", false);
    }

    public void setAutoSync(boolean value) {
        this.prefs.edit().putBoolean("PREF_KEY_AUTO_SYNC", value).apply();
    }

    public boolean isIntervalRealTime() {
        return this.prefs.getBoolean("PREF_KEY_INTERVAL_REAL_TIME", false);
    }

    public void setIntervalRealTime(boolean value) {
        this.prefs.edit().putBoolean("PREF_KEY_INTERVAL_REAL_TIME", value).apply();
    }

    public int getIntervalMinutes() {
        return this.prefs.getInt("PREF_KEY_INTERVAL_MINUTES", 0);
    }

    public void setIntervalMinutes(int value) {
        this.prefs.edit().putInt("PREF_KEY_INTERVAL_MINUTES", value).apply();
    }

    public boolean isLoggingEnabled() {
        return this.prefs.getBoolean("PREF_KEY_LOGGING", false);
    }

    public void setLoggingEnabled(boolean value) {
        this.prefs.edit().putBoolean("PREF_KEY_LOGGING", value).apply();
    }

    public boolean isCwcEnabled() {
        return this.prefs.getBoolean("PREF_KEY_CWC", false);
    }

    public void setCwcEnabled(boolean value) {
        this.prefs.edit().putBoolean("PREF_KEY_CWC", value).apply();
    }

    public boolean isTls12Enabled() {
        return this.prefs.getBoolean("PREF_KEY_TLS12", false);
    }

    public void setTls12Enabled(boolean value) {
        this.prefs.edit().putBoolean("PREF_KEY_TLS12", value).apply();
    }
}
