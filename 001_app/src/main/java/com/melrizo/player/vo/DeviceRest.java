/*
 * Holds the device record that Gson reads from a REST response. convertToDevice copies most of it
 * into the app's Device model. convertToDeviceRequest extracts only the identity and pairing
 * fields. isAssigned and isPaired answer state questions from the raw strings. Fields without
 * @SerializedName are matched by Gson under their own field names.
 */
package com.melrizo.player.vo;

import android.text.TextUtils;

import com.melrizo.player.util.TimeUtils;

import java.util.List;

import com.google.gson.annotations.SerializedName;

public class DeviceRest {
    @SerializedName("_id")
    public String _id;
    @SerializedName("secret")
    public String secret;
    @SerializedName("pairingCode")
    public String pairingCode;
    @SerializedName("accountId")
    public String accountId;
    @SerializedName("scale")
    public String scale;
    @SerializedName("currentType")
    public String currentType;
    @SerializedName("currentAssetId")
    public String currentAssetId;
    @SerializedName("currentPlaylistId")
    public String currentPlaylistId;
    @SerializedName("currentScheduleId")
    public String currentScheduleId;
    @SerializedName("documentDuration")
    public String documentDuration;
    @SerializedName("orientation")
    public String orientation;
    @SerializedName("osVersion")
    public String osVersion;
    @SerializedName("localAppVersion")
    public String localAppVersion;
    @SerializedName("model")
    public String model;
    @SerializedName("deviceName")
    public String deviceName;
    @SerializedName("manufacturer")
    public String manufacturer;
    @SerializedName("asset")
    public Assets asset;
    @SerializedName("playlist")
    public Playlists playlist;
    @SerializedName("schedule")
    public ScheduleV5 schedule;
    @SerializedName("accountStatus")
    public boolean accountStatus;
    @SerializedName("pollingInterval")
    public int pollingInterval;
    @SerializedName("heartbeatInterval")
    public int heartbeatInterval;
    @SerializedName("backgroundType")
    public String backgroundType;
    @SerializedName("backgroundColor")
    public String backgroundColor;
    @SerializedName("backgroundAWSS3ID")
    public String backgroundAWSS3ID;
    @SerializedName("backgroundBucket")
    public String backgroundBucket;
    /**
     * The JSON key "tz" fills timezone, so the wire name and the field name differ.
     */
    @SerializedName("tz")
    public String timezone;
    @SerializedName("serialNo")
    public String serialNo;
    @SerializedName("lastUpdatedDate")
    public String lastUpdatedDate;
    public String creationDate;
    @SerializedName("currentSelectionDate")
    public String currentSelectionDate;
    public String utilsVersion;
    @SerializedName("syncPlay")
    public boolean syncPlay;
    @SerializedName("feature")
    public FeatureRest feature;
    @SerializedName("scheduleCEC")
    public List<ScheduleItem> scheduleCEC;
    public String scheduleCECNextTS;
    @SerializedName("scheduleOps")
    public List<ScheduleItem> scheduleOps;
    public String scheduleOpsNextTS;
    @SerializedName("muted")
    public boolean muted;
    @SerializedName("externalComData")
    public ComData externalComData;
    /**
     * These are boxed Booleans, so a key missing from the JSON stays null and can be told apart
     * from an explicit false.
     */
    public Boolean wsEnabled;
    public Boolean wsDisabled;
    public ComData sensorComData;
    public String sensorAssetId;
    public String sensorAssetLastUpdateDate;
    public String aiAssetId;
    public Playlists preloadPlaylist;
    public boolean externalStorage;
    /**
     * The JSON key "sendData" fills aiSendData.
     */
    @SerializedName("sendData")
    public boolean aiSendData;
    @SerializedName("UUID")
    public String UUID;
    @SerializedName("autoPairingUrl")
    public String autoPairingUrl;
    @SerializedName("cpuid")
    public String cpuid;
    public List<String> tags;
    public ContentTagRule contentTagRule;
    public FeatureData featureData;
    public boolean powerbyMelriZo;

    /**
     * Assignment shares the list and nested object references with the new Device instead of
     * copying them, so a change made through either object shows in both. UUID, autoPairingUrl and
     * cpuid are not carried over.
     */
    public Device convertToDevice() {
        Device device = new Device();
        device._id = _id;
        device.secret = secret;
        device.pairingCode = pairingCode;
        device.scale = scale;
        device.accountId = accountId;
        device.currentAssetId = currentAssetId;
        device.currentPlaylistId = currentPlaylistId;
        device.currentScheduleId = currentScheduleId;
        device.currentType = currentType;
        device.documentDuration = documentDuration;
        device.orientation = orientation;
        device.osVersion = osVersion;
        device.manufacturer = manufacturer;
        device.localAppVersion = localAppVersion;
        device.model = model;
        device.deviceName = deviceName;
        device.asset = asset;
        device.playlist = playlist;
        device.accountStatus = accountStatus;
        device.pollingInterval = pollingInterval;
        device.heartbeatInterval = heartbeatInterval;
        device.backgroundType = backgroundType;
        device.backgroundColor = backgroundColor;
        device.backgroundAWSS3ID = backgroundAWSS3ID;
        device.backgroundBucket = backgroundBucket;
        device.lastUpdatedDate = lastUpdatedDate;
        device.timezone = timezone;
        device.serialNo = serialNo;
        device.syncPlay = syncPlay;
        device.schedule = schedule;
        // When currentSelectionDate is null, both currentSelectionDate and currentSelectionTS keep
        // their Device defaults. Otherwise the string is parsed by TimeUtils.parseMillis, and the
        // result is stored both in a new CurrentSelectionDate and in currentSelectionTS.
        if(currentSelectionDate != null) {
            device.currentSelectionDate = new CurrentSelectionDate();
            device.currentSelectionDate.date = TimeUtils.parseMillis(currentSelectionDate);
            device.currentSelectionTS = TimeUtils.parseMillis(currentSelectionDate);
        }
        device.feature = feature;
        device.scheduleCEC = scheduleCEC;
        device.muted = muted;
        device.externalComData = externalComData;
        device.wsEnabled = wsEnabled;
        device.wsDisabled = wsDisabled;
        device.scheduleCECNextTS = scheduleCECNextTS;
        device.sensorComData = sensorComData;
        device.sensorAssetId = sensorAssetId;
        device.sensorAssetLastUpdateDate = sensorAssetLastUpdateDate;
        device.aiAssetId = aiAssetId;
        device.preloadPlaylist = preloadPlaylist;
        device.externalStorage = externalStorage;
        device.aiSendData = aiSendData;
        device.tags = tags;
        device.contentTagRule = contentTagRule;
        device.featureData = featureData;
        device.scheduleOps = scheduleOps;
        device.scheduleOpsNextTS = scheduleOpsNextTS;
        device.powerbyMelriZo = powerbyMelriZo;
        device.utilsVersion = utilsVersion;
        device.creationDate = creationDate;
        return device;
    }

    /**
     * Only the identity, credential and pairing fields go into the request. All playback and
     * schedule data is left out.
     */
    public DeviceRequest convertToDeviceRequest() {
        DeviceRequest deviceRequest = new DeviceRequest();
        deviceRequest._id = _id;
        deviceRequest.secret = secret;
        deviceRequest.UUID = UUID;
        deviceRequest.pairingCode = pairingCode;
        deviceRequest.autoPairingUrl = autoPairingUrl;
        deviceRequest.accountId = accountId;
        return deviceRequest;
    }

    /**
     * currentType must be exactly "asset", "playlist" or "schedule", and the id field that matches
     * that type must be non-empty. For example, type "playlist" with currentPlaylistId "" gives
     * false, and any other type value also gives false.
     */
    public boolean isAssigned() {
        return !TextUtils.isEmpty(currentType) &&
                (("asset".equals(currentType) && !TextUtils.isEmpty(currentAssetId)) ||
                        ("playlist".equals(currentType) && !TextUtils.isEmpty(currentPlaylistId)) ||
                        ("schedule".equals(currentType) && !TextUtils.isEmpty(currentScheduleId)));
    }

    /**
     * The device counts as paired whenever accountId is neither null nor "".
     */
    public boolean isPaired() {
        return !TextUtils.isEmpty(accountId);
    }
}
