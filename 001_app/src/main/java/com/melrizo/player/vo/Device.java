package com.melrizo.player.vo;

import android.text.TextUtils;

import com.google.gson.Gson;

import java.util.List;
import java.util.Objects;

/**
 * The device as the player keeps it, filled from DeviceRest.convertToDevice.
 */
public class Device {
    public String _id;
    public String secret;
    public String pairingCode;
    public String scale;
    public String accountId;
    public String currentAssetId;
    public String currentPlaylistId;
    public String currentScheduleId;
    public String currentType;
    public String documentDuration;
    public String orientation;
    public String osVersion;
    public String manufacturer;
    public String localAppVersion;
    public String model;
    public String deviceName;
    public Assets asset;
    public Playlists playlist;
    public boolean accountStatus;
    public int pollingInterval;
    public int heartbeatInterval;
    public String backgroundType;
    public String backgroundColor;
    public String backgroundAWSS3ID;
    public String backgroundBucket;
    public String lastUpdatedDate;
    public String timezone;
    public String serialNo;
    public boolean syncPlay;
    public ScheduleV5 schedule;
    public CurrentSelectionDate currentSelectionDate;
    public long currentSelectionTS;
    public FeatureRest feature;
    public List<ScheduleItem> scheduleCEC;
    public boolean muted;
    public ComData externalComData;
    /**
     * Boxed, so null tells a value the server did not send apart from false.
     */
    public Boolean wsEnabled;
    public Boolean wsDisabled;
    public String scheduleCECNextTS;
    public ComData sensorComData;
    public String sensorAssetId;
    public String sensorAssetLastUpdateDate;
    public String aiAssetId;
    public Playlists preloadPlaylist;
    public boolean externalStorage;
    public boolean aiSendData;
    public List<String> tags;
    /** The rule on content tags that decides which slides of a playlist play here. */
    public ContentTagRule contentTagRule;
    public FeatureData featureData;
    public List<ScheduleItem> scheduleOps;
    public String scheduleOpsNextTS;
    public boolean powerbyMelriZo;
    public String utilsVersion;
    public String creationDate;
    /** Set from DeviceRestV5.flag. */
    public boolean flag;

    /** Same rule as DeviceRest.isPaired: a non-empty accountId. */
    public boolean isPaired() {
        // A null or empty accountId counts as unpaired.
        return !TextUtils.isEmpty(accountId);
    }

    /** Same rule as DeviceRest.isAssigned: the id matching currentType is set. */
    public boolean isAssignment() {
        // A currentType other than asset, playlist or schedule never counts as assigned.
        return !TextUtils.isEmpty(currentType) &&
                (("asset".equals(currentType) && !TextUtils.isEmpty(currentAssetId)) ||
                        ("playlist".equals(currentType) && !TextUtils.isEmpty(currentPlaylistId)) ||
                        ("schedule".equals(currentType) && !TextUtils.isEmpty(currentScheduleId)));
    }

    public boolean isShowMelrizo() {
        return powerbyMelriZo;
    }

    public boolean isDisableAutoUpdate() {
        // Without a feature block, auto update stays enabled.
        return feature != null && feature.isDisableAutoUpdate;
    }

    /** Null when the server sent no feature block or no value. */
    public Boolean downloadingStatusDisabled() {
        return feature != null ? feature.downloadingStatusDisabled : null;
    }

    /** Null when the server sent no feature block or no value. */
    public Boolean offlineIndicator() {
        return feature != null ? feature.offlineIndicator : null;
    }

    public boolean isIntervalChange(Device other) {
        // other must not be null; the same holds for the other comparisons here.
        return pollingInterval != other.pollingInterval || heartbeatInterval != other.heartbeatInterval;
    }

    public boolean isDiffLastUpdateDate(Device other) {
        // TextUtils.equals treats two nulls as equal, so both being missing is no change.
        return !TextUtils.equals(lastUpdatedDate, other.lastUpdatedDate);
    }

    public boolean isDiffBackground(Device other) {
        return !TextUtils.equals(backgroundType, other.backgroundType)
                || !TextUtils.equals(backgroundColor, other.backgroundColor)
                || !TextUtils.equals(backgroundAWSS3ID, other.backgroundAWSS3ID)
                || !TextUtils.equals(backgroundBucket, other.backgroundBucket);
    }
    /** A paired device whose account the server reports as inactive (accountStatus false). */
    public boolean isAccountExpired() {
        // An unpaired device never counts as expired, whatever accountStatus says.
        return isPaired() && !accountStatus;
    }

    /**
     * What the device is assigned to play: the asset or playlist that came with it, or the
     * schedule. Null when nothing is assigned or the assigned content was not sent.
     */
    public PlayerData getPlayerData() {
        if (!isAssignment()) return null;
        if ("asset".equals(currentType)) {
            // Assigned but without the asset sent gives null, the same as no assignment.
            return asset != null ? new PlayerData(currentType, asset, null) : null;
        }
        if ("playlist".equals(currentType)) {
            return playlist != null ? new PlayerData(currentType, null, playlist) : null;
        }
        // For a schedule, PlayerData carries neither asset nor playlist; the schedule stays on the
        // device.
        return schedule != null ? new PlayerData(currentType, null, null) : null;
    }

    /** The feature's audio priority names background music over the content's own sound. */
    public boolean priorityBackgroundMusic() {
        // Case is ignored, so "BackgroundMusic" matches too.
        return feature != null && "backgroundMusic".equalsIgnoreCase(feature.priorityAudioBackgroundMusic);
    }

    /** Player settings that need a new player: scale, sync play or mute. */
    public boolean isPlayerChange(Device other) {
        return !TextUtils.equals(scale, other.scale) || syncPlay != other.syncPlay || muted != other.muted;
    }

    /** Another content is assigned: its type or the id of that type differs. */
    public boolean isAssignmentChange(Device other) {
        return !TextUtils.equals(currentType, other.currentType)
                || !TextUtils.equals(currentAssetId, other.currentAssetId)
                || !TextUtils.equals(currentPlaylistId, other.currentPlaylistId)
                || !TextUtils.equals(currentScheduleId, other.currentScheduleId);
    }

    /** The same assignment whose content (asset, playlist or schedule as sent) differs. */
    public boolean isDiffAssignment(Device other) {
        Gson gson = new Gson();
        // Compared as JSON. Two nulls both give "null" and are equal, but null and an empty object
        // differ.
        return !gson.toJson(asset).equals(gson.toJson(other.asset))
                || !gson.toJson(playlist).equals(gson.toJson(other.playlist))
                || !gson.toJson(schedule).equals(gson.toJson(other.schedule));
    }

    /** The device tags, which content tag rules match against, differ. */
    public boolean isContentTagChange(Device other) {
        // List equality: the same tags in another order, or null against an empty list, count as a
        // change.
        return !Objects.equals(tags, other.tags);
    }
}
