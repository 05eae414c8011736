/*
 * Holds the feature settings that Gson reads from the device payload. Boxed Boolean fields stay
 * null when their key is absent. The initial values for playbackControlTimeout (60), brightness
 * (100) and volume (100) survive an absent key, because Gson runs the implicit no-argument
 * constructor. isScheduleCec and isScheduleOps turn the stored schedule ids into yes/no decisions.
 */
package com.melrizo.player.vo;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;

import com.google.gson.annotations.SerializedName;

public class FeatureRest implements Serializable {
    public boolean backgroundMusic;
    public boolean backgroundMusicEnableStream;
    public boolean backgroundMusicShuffle;
    public boolean backgroundMusicCrossFade;
    public String backgroundMusicAssetId;
    public String priorityAudioBackgroundMusic;
    public boolean remoteControl;
    public boolean playbackControl;
    public boolean playbackControlNavBar;
    public boolean playbackControlAutoplay;
    public boolean enableWifiFallback;
    public int wifiFallbackRetryInterval;
    public int wifiFallbackMaxRetryDay;
    public int playbackControlTimeout = 60;
    public int brightness = 100;
    public int volume = 100;
    public boolean bluetoothScanner;
    public int bluetoothScannerPreset;
    public int bluetoothScannerRssiThreshold;
    public int bluetoothScannerScanInterval;
    public int bluetoothScannerMaxBleConnections;
    public boolean lockdown;
    public String lockdownPassword;
    public boolean isGlobalOps;
    public String scheduleCECId;
    /**
     * The JSON key "isDownloadingStatusDisabled" fills this field.
     */
    @SerializedName("isDownloadingStatusDisabled")
    public Boolean downloadingStatusDisabled;
    public boolean externalCom;
    @SerializedName("isDisplayOfflineIndicator")
    public Boolean offlineIndicator;
    @SerializedName("proofOfPlay")
    public boolean proofOfPlay;
    @SerializedName("proofOfPlayInterval")
    public int proofOfPlayInterval;
    @SerializedName("proofOfPlayRealTime")
    public boolean proofOfPlayRealTime;
    public boolean comLog;
    public boolean comLogRealTime;
    public int comLogInterval;
    public boolean isPowerDisable;
    public boolean isDisableAutoUpdate;
    public Boolean aiRealTime;
    public int aiInterval;
    public boolean isVolumeFixed;
    public String externalStoragePath;
    public String scheduleOpsId;

    /**
     * Any non-empty id counts, including values such as "none".
     */
    public boolean isScheduleCec() {
        return !TextUtils.isEmpty(scheduleCECId);
    }

    /**
     * Always false when global ops are not supported. With no scheduleOpsId, the result depends on
     * a non-empty list. With an id, "none" gives false, and any other id gives true as long as the
     * list is non-null, even if it is empty. For example, id "x" with an empty list gives true.
     */
    public boolean isScheduleOps(boolean isSupportGlobalOps, List<ScheduleItem> scheduleOps) {
        if (!isSupportGlobalOps) return false;
        if (TextUtils.isEmpty(scheduleOpsId)) return scheduleOps != null && !scheduleOps.isEmpty();
        return !"none".equals(scheduleOpsId) && scheduleOps != null;
    }
}
