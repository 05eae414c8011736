/*
 * Wraps the private "PREF_KEY_CONFIG" preferences file with one typed getter and setter per
 * setting, each getter supplying its own default when the key is absent. Most setters write with
 * apply, which returns before the disk write finishes; setProvisioningProcessing and
 * clearPreferencesExceptUuid use commit instead. The device V5 JSON is mirrored into a
 * ConfigStoreImpl: the constructor seeds the store from it, and the change listener this instance
 * registers on itself pushes each later change into the store, which getServerConfig and
 * getConfigStore expose. The key strings are what is persisted, so renaming one makes earlier
 * stored values unreachable.
 */
package app.device;

import config.ConfigStore;

import app.wiring.BoolIds;

import android.content.Context;
import android.content.SharedPreferences;

import com.melrizo.player.App;
import com.melrizo.player.util.StoragePaths;
import com.melrizo.player.view.main.Rotation;

import configimpl.ConfigStoreImpl;

import java.util.Map;

/**
 * Implements the change listener so that writes to PREF_KEY_DEVICE_V5 made through this
 * preferences file, by this class or by any other editor of it, reach the config store.
 */
public class AppPreferences implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Built from the device V5 JSON and refreshed only through onSharedPreferenceChanged, never by
     * a setter directly.
     */
    private final ConfigStoreImpl configStore;
    private final SharedPreferences prefs;

    public AppPreferences(Context context) {
        // MODE_PRIVATE keeps the file readable by this app alone; every accessor below goes
        // through this one instance.
        this.prefs = context.getSharedPreferences("PREF_KEY_CONFIG", Context.MODE_PRIVATE);
        // Must come after prefs is assigned, since getDeviceV5 reads it; on a fresh install the
        // store starts from "{}".
        this.configStore = ConfigStoreImpl.create(getDeviceV5());
        // Registered last so the callback never runs with configStore unset; the preferences keep
        // listeners only weakly, so updates stop once this object is no longer referenced.
        this.prefs.registerOnSharedPreferenceChangeListener(this);
    }

    public int getVideoReload() {
        // Zero when never written.
        return this.prefs.getInt("PREF_KEY_VIDEO_RELOAD", 0);
    }

    public void setVideoReload(int value) {
        this.prefs.edit().putInt("PREF_KEY_VIDEO_RELOAD", value).apply();
    }

    public boolean isVideoType() {
        return this.prefs.getBoolean("PREF_KEY_VIDEO_TYPE", false);
    }

    public void setVideoType(boolean value) {
        this.prefs.edit().putBoolean("PREF_KEY_VIDEO_TYPE", value).apply();
    }

    /**
     * Null until assigned; clearPreferencesExceptUuid keeps this key, so the UUID survives a
     * reset.
     */
    public String getUuid() {
        return this.prefs.getString("PREF_KEY_UUID", null);
    }

    public void setUuid(String value) {
        this.prefs.edit().putString("PREF_KEY_UUID", value).apply();
    }

    public boolean isAutoRecover() {
        // Defaults to true, unlike most flags here, so recovery is on for a device that never
        // saved the setting.
        return this.prefs.getBoolean("PREF_KEY_AUTO_RECOVER", true);
    }

    public void setAutoRecover(boolean value) {
        this.prefs.edit().putBoolean("PREF_KEY_AUTO_RECOVER", value).apply();
    }

    public boolean isStandaloneMode() {
        return this.prefs.getBoolean("PREF_KEY_STANDALONE_MODE", false);
    }

    public void setStandaloneMode(boolean value) {
        this.prefs.edit().putBoolean("PREF_KEY_STANDALONE_MODE", value).apply();
    }

    public boolean isAutoStart() {
        // The fallback is looked up in the app's resources through the App singleton on every
        // call, so a stored value always wins and the resource matters only while the key was
        // never written.
        return this.prefs.getBoolean("PREF_KEY_AUTO_START", App.getInstance().getApplicationContext().getResources().getBoolean(BoolIds.autoStartDefault));
    }

    public void setAutoStart(boolean value) {
        this.prefs.edit().putBoolean("PREF_KEY_AUTO_START", value).apply();
    }

    public boolean isGoogleTrendLoaded() {
        return this.prefs.getBoolean("PREF_KEY_GOOGLE_TREND_LOADED", false);
    }

    public void setGoogleTrendLoaded(boolean value) {
        this.prefs.edit().putBoolean("PREF_KEY_GOOGLE_TREND_LOADED", value).apply();
    }

    public boolean isRestartTimeEnabled() {
        return this.prefs.getBoolean("PREF_KEY_ALARM", false);
    }

    public void setRestartTimeEnabled(boolean value) {
        this.prefs.edit().putBoolean("PREF_KEY_ALARM", value).apply();
    }

    /**
     * @return the daily restart time, "hour:minute".
     */
    public String getRestartTime() {
        // With no stored value this is "0:0", hour 0 and minute 0; the string comes back as
        // stored, so callers parse it themselves.
        return this.prefs.getString("PREF_KEY_ALARM_TIME", "0:0");
    }

    public void setRestartTime(String value) {
        this.prefs.edit().putString("PREF_KEY_ALARM_TIME", value).apply();
    }

    public String getAutoUpdate() {
        return this.prefs.getString("PREF_KEY_AUTO_UPDATE", null);
    }

    public void setAutoUpdate(String value) {
        this.prefs.edit().putString("PREF_KEY_AUTO_UPDATE", value).apply();
    }

    public String getRotation() {
        // Falls back to Rotation.DEFAULT's value when never set.
        return this.prefs.getString("PREF_KEY_ROTATION", Rotation.DEFAULT.value);
    }

    public void setRotation(String value) {
        this.prefs.edit().putString("PREF_KEY_ROTATION", value).apply();
    }

    public String getServerConfig() {
        // Comes from the config store seeded with the device V5 JSON, not from any key of this
        // file.
        return (String) this.configStore.load();
    }

    public void clearServerConfig() {
        // The contains check skips opening an editor when there is nothing to remove; the same
        // holds in clearSocketServerConfig.
        if (this.prefs.contains("PREF_KEY_SERVER_CONFIG")) {
            this.prefs.edit().remove("PREF_KEY_SERVER_CONFIG").apply();
        }
    }

    public void clearSocketServerConfig() {
        if (this.prefs.contains("PREF_KEY_SOCKET_SERVER_CONFIG")) {
            this.prefs.edit().remove("PREF_KEY_SOCKET_SERVER_CONFIG").apply();
        }
    }

    public void setDeviceRequest(String value) {
        this.prefs.edit().putString("PREF_KEY_DEVICE_REQUEST", value).apply();
    }

    public String getDeviceRequest() {
        // Defaults to "{}" so a JSON parser gets an empty object instead of null; the device V5
        // and device config getters below do the same.
        return this.prefs.getString("PREF_KEY_DEVICE_REQUEST", "{}");
    }

    public String getDeviceV5() {
        return this.prefs.getString("PREF_KEY_DEVICE_V5", "{}");
    }

    public void setDeviceV5(String value) {
        this.prefs.edit().putString("PREF_KEY_DEVICE_V5", value).apply();
    }

    public String getDeviceConfig() {
        return this.prefs.getString("PREF_KEY_DEVICE_CONFIG", "{}");
    }

    public void setDeviceConfig(String value) {
        this.prefs.edit().putString("PREF_KEY_DEVICE_CONFIG", value).apply();
    }

    public long getDayLastCheck() {
        // Zero when never recorded; the heartbeat and both call timestamps below follow the same
        // rule.
        return this.prefs.getLong("PREF_KEY_DAY_LAST_CHECK", 0);
    }

    public void setDayLastCheck(long value) {
        this.prefs.edit().putLong("PREF_KEY_DAY_LAST_CHECK", value).apply();
    }

    public long getDayLastHeartbeat() {
        return this.prefs.getLong("PREF_KEY_DAY_LAST_HEARTBEAT", 0);
    }

    public void setDayLastHeartbeat(long value) {
        this.prefs.edit().putLong("PREF_KEY_DAY_LAST_HEARTBEAT", value).apply();
    }

    public long getDayLastCheckCall() {
        return this.prefs.getLong("PREF_KEY_DAY_LAST_CHECK_CALL", 0);
    }

    public void setDayLastCheckCall(long value) {
        this.prefs.edit().putLong("PREF_KEY_DAY_LAST_CHECK_CALL", value).apply();
    }

    public long getDayLastHeartbeatCall() {
        return this.prefs.getLong("PREF_KEY_DAY_LAST_HEARTBEAT_CALL", 0);
    }

    public void setDayLastHeartbeatCall(long value) {
        this.prefs.edit().putLong("PREF_KEY_DAY_LAST_HEARTBEAT_CALL", value).apply();
    }

    public String getMasterPassword() {
        // Empty string, not null, when never set.
        return this.prefs.getString("PREF_KEY_MASTER_PASSWORD", "");
    }

    public void setMasterPassword(String value) {
        this.prefs.edit().putString("PREF_KEY_MASTER_PASSWORD", value).apply();
    }

    public long getSlideDuration() {
        // 1200 when never set.
        return this.prefs.getLong("PREF_KEY_SLIDE_DURATION", 1200);
    }

    public void setSlideDuration(long value) {
        this.prefs.edit().putLong("PREF_KEY_SLIDE_DURATION", value).apply();
    }

    public int getSyncPlayTime() {
        return this.prefs.getInt("PREF_KEY_SYNC_PLAY_TIME", 0);
    }

    public void setSyncPlayTime(int value) {
        this.prefs.edit().putInt("PREF_KEY_SYNC_PLAY_TIME", value).apply();
    }

    public boolean isSyncPlayAlert() {
        return this.prefs.getBoolean("PREF_KEY_SYNC_PLAY_ALERT", true);
    }

    public void setSyncPlayAlert(boolean value) {
        this.prefs.edit().putBoolean("PREF_KEY_SYNC_PLAY_ALERT", value).apply();
    }

    public String getSyncPlayServer() {
        return this.prefs.getString("PREF_KEY_SYNC_PLAY_SERVER", null);
    }

    public void setSyncPlayServer(String value) {
        this.prefs.edit().putString("PREF_KEY_SYNC_PLAY_SERVER", value).apply();
    }

    public boolean isKeepOnTop() {
        // Same resource-backed fallback as isAutoStart, read on each call.
        return this.prefs.getBoolean("PREF_KEY_KEEP_ON_TOP", App.getInstance().getApplicationContext().getResources().getBoolean(BoolIds.keepOnTopDefault));
    }

    public void setKeepOnTop(boolean value) {
        this.prefs.edit().putBoolean("PREF_KEY_KEEP_ON_TOP", value).apply();
    }

    public int getKeepOnTopTimeout() {
        // 2 when never set.
        return this.prefs.getInt("PREF_KEY_KEEP_ON_TOP_TIMEOUT", 2);
    }

    public void setKeepOnTopTimeout(int value) {
        this.prefs.edit().putInt("PREF_KEY_KEEP_ON_TOP_TIMEOUT", value).apply();
    }

    public boolean isKeepAwake() {
        // The fallback is computed by StoragePaths.defaultKeepAwake on each call while the key is
        // absent.
        return this.prefs.getBoolean("PREF_KEY_KEEP_AWAKE", StoragePaths.defaultKeepAwake());
    }

    public void setKeepAwake(boolean value) {
        this.prefs.edit().putBoolean("PREF_KEY_KEEP_AWAKE", value).apply();
    }

    public boolean isRequireGesture() {
        return this.prefs.getBoolean("PREF_KEY_REQUIRE_GESTURE", false);
    }

    public void setRequireGesture(boolean value) {
        this.prefs.edit().putBoolean("PREF_KEY_REQUIRE_GESTURE", value).apply();
    }

    public boolean isAccessCode() {
        return this.prefs.getBoolean("PREF_KEY_ACCESS_CODE", App.getInstance().getApplicationContext().getResources().getBoolean(BoolIds.accessCodeDefault));
    }

    public void setAccessCode(boolean value) {
        this.prefs.edit().putBoolean("PREF_KEY_ACCESS_CODE", value).apply();
    }

    public boolean isShowOosToast() {
        return this.prefs.getBoolean("PREF_KEY_SHOW_OOS_TOAST", true);
    }

    public void setShowOosToast(boolean value) {
        this.prefs.edit().putBoolean("PREF_KEY_SHOW_OOS_TOAST", value).apply();
    }

    public boolean isWebEmbedLink() {
        return this.prefs.getBoolean("PREF_KEY_WEB_EMBED_LINK", true);
    }

    public void setWebEmbedLink(boolean value) {
        this.prefs.edit().putBoolean("PREF_KEY_WEB_EMBED_LINK", value).apply();
    }

    public boolean isAiPreview() {
        return this.prefs.getBoolean("PREF_KEY_AI_PREVIEW", false);
    }

    public void setAiPreview(boolean value) {
        this.prefs.edit().putBoolean("PREF_KEY_AI_PREVIEW", value).apply();
    }

    public String getAiAsset() {
        return this.prefs.getString("PREF_KEY_AI_ASSET", null);
    }

    public void setAiAsset(String value) {
        this.prefs.edit().putString("PREF_KEY_AI_ASSET", value).apply();
    }

    public boolean isEsper() {
        // This class has no setter for the key, so the result is false unless the file already
        // holds a value.
        return this.prefs.getBoolean("PREF_KEY_IS_ESPER", false);
    }

    public boolean isFirstTime() {
        return this.prefs.getBoolean("PREF_KEY_FIRST_TIME", false);
    }

    public void setFirstTime(boolean value) {
        this.prefs.edit().putBoolean("PREF_KEY_FIRST_TIME", value).apply();
    }

    public int getApiTimeout() {
        return this.prefs.getInt("PREF_KEY_API_TIMEOUT", 0);
    }

    public void setApiTimeout(int value) {
        this.prefs.edit().putInt("PREF_KEY_API_TIMEOUT", value).apply();
    }

    public String getDayRestartHour() {
        return this.prefs.getString("PREF_KEY_DAY_RESTART_HOUR", null);
    }

    public void setDayRestartHour(String value) {
        this.prefs.edit().putString("PREF_KEY_DAY_RESTART_HOUR", value).apply();
    }

    public String getForceRestartDuration() {
        return this.prefs.getString("PREF_KEY_FORCE_RESTART_DURATION", null);
    }

    public void setForceRestartDuration(String value) {
        this.prefs.edit().putString("PREF_KEY_FORCE_RESTART_DURATION", value).apply();
    }

    public boolean isDebugMode() {
        return this.prefs.getBoolean("PREF_KEY_DEBUG_MODE", false);
    }

    public void setDebugMode(boolean value) {
        this.prefs.edit().putBoolean("PREF_KEY_DEBUG_MODE", value).apply();
    }

    public boolean isWebviewExperimental() {
        return this.prefs.getBoolean("PREF_KEY_WEBVIEW_EXPERIMENTAL", false);
    }

    public void setWebviewExperimental(boolean value) {
        this.prefs.edit().putBoolean("PREF_KEY_WEBVIEW_EXPERIMENTAL", value).apply();
    }

    public String getBackgroundMusic() {
        return this.prefs.getString("PREF_KEY_BACKGROUND_MUSIC", null);
    }

    public void setBackgroundMusic(String value) {
        this.prefs.edit().putString("PREF_KEY_BACKGROUND_MUSIC", value).apply();
    }

    public boolean isBackgroundMusicPriority() {
        // The key is "PREF_BACKGROUND_MUSIC_PRIORITY", without the KEY_ part most others carry;
        // the exact string must stay as it is for stored values to be found.
        return this.prefs.getBoolean("PREF_BACKGROUND_MUSIC_PRIORITY", false);
    }

    public String getAudioOutput() {
        return this.prefs.getString("PREF_KEY_AUDIO_OUTPUT", null);
    }

    public void setAudioOutput(String value) {
        this.prefs.edit().putString("PREF_KEY_AUDIO_OUTPUT", value).apply();
    }

    /** The player runs as a kiosk: web pages may print through the host. */
    public boolean isKioskEnabled() {
        return this.prefs.getBoolean("PREF_KEY_KIOSK_ENABLED", false);
    }

    public boolean isSimulateTouch() {
        return this.prefs.getBoolean("PREF_KEY_SIMULATE_TOUCH", false);
    }

    public void setSimulateTouch(boolean value) {
        this.prefs.edit().putBoolean("PREF_KEY_SIMULATE_TOUCH", value).apply();
    }

    public boolean isOfflineIndicatorEnabled() {
        // Key "PREF_OFFLINE_INDICATOR" also lacks the KEY_ part; the default comes from resources
        // as in isAutoStart.
        return this.prefs.getBoolean("PREF_OFFLINE_INDICATOR", App.getInstance().getApplicationContext().getResources().getBoolean(BoolIds.offlineIndicatorDefault));
    }

    public void setOfflineIndicatorEnabled(boolean value) {
        this.prefs.edit().putBoolean("PREF_OFFLINE_INDICATOR", value).apply();
    }

    public boolean isDownloadingStatusEnabled() {
        // Shown by default: true when never written.
        return this.prefs.getBoolean("PREF_SHOW_DOWNLOADING", true);
    }

    public void setDownloadingStatusEnabled(boolean value) {
        this.prefs.edit().putBoolean("PREF_SHOW_DOWNLOADING", value).apply();
    }

    public ConfigStore getConfigStore() {
        // Hands out the same store instance the listener updates, so a holder sees later device V5
        // changes too.
        return this.configStore;
    }

    /**
     * The server config mode, 0 production, 1 develop, 2 beta, 3 QA, 4 sandbox.
     */
    public int getServerConfigType() {
        // Zero, production, when never set.
        return this.prefs.getInt("PREF_SERVER_CONFIG_TYPE", 0);
    }

    public void setServerConfigType(int value) {
        this.prefs.edit().putInt("PREF_SERVER_CONFIG_TYPE", value).apply();
    }

    public String getSensorAsset() {
        return this.prefs.getString("PREF_KEY_SENSOR_ASSET", null);
    }

    public void setSensorAsset(String value) {
        this.prefs.edit().putString("PREF_KEY_SENSOR_ASSET", value).apply();
    }

    public String getProvisioningProcessing() {
        return this.prefs.getString("PREF_PROVISIONING_PROCESSING", null);
    }

    public void setProvisioningProcessing(String value) {
        // commit, unlike the other setters, writes synchronously and finishes before this method
        // returns, so the value is on disk even if the process stops right after.
        this.prefs.edit().putString("PREF_PROVISIONING_PROCESSING", value).commit();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only device V5 changes act; comparing from the literal means a null key, which a clear()
        // can deliver on newer platforms, simply does nothing. Removing the key makes getDeviceV5
        // return "{}", so the store is reset to an empty object.
        if ("PREF_KEY_DEVICE_V5".equals(key)) {
            this.configStore.update(getDeviceV5());
        }
    }

    public void clearPreferencesExceptUuid() {
        // Each removal is its own synchronous commit: a file holding UUID, DEVICE_V5 and ALARM
        // takes two commits, keeps only UUID, and the DEVICE_V5 removal fires the listener,
        // resetting the config store to "{}".
        for (Map.Entry<String, ?> entry : this.prefs.getAll().entrySet()) {
            if (!"PREF_KEY_UUID".equals(entry.getKey())) {
                this.prefs.edit().remove(entry.getKey()).commit();
            }
        }
    }

    public String getUserId() {
        return this.prefs.getString("PREF_KEY_USER_ID", null);
    }

    public void setUserId(String value) {
        this.prefs.edit().putString("PREF_KEY_USER_ID", value).apply();
    }

    public int getOffset() {
        // No setter here; zero unless the file already holds a value.
        return this.prefs.getInt("PREF_KEY_OFFSET", 0);
    }

    public boolean isAudioWarningEnabled() {
        // True when never written, as with the other warning and toast flags.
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
        // Zero when never set.
        return this.prefs.getInt("PREF_KEY_DELAY", 0);
    }

    public void setDelay(int value) {
        this.prefs.edit().putInt("PREF_KEY_DELAY", value).apply();
    }

    /**
     * The sync host mode: 0 auto, 1 list, 2 ip, 3 off.
     */
    public int getHostMode() {
        // Zero, auto, when never set.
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
        // Zero when never set; isIntervalRealTime is a separate flag read on its own.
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
        // False when never set, like the other connection flags above it.
        return this.prefs.getBoolean("PREF_KEY_TLS12", false);
    }

    public void setTls12Enabled(boolean value) {
        this.prefs.edit().putBoolean("PREF_KEY_TLS12", value).apply();
    }
}
