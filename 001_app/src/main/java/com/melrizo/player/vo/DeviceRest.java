package com.melrizo.player.vo;

import android.text.TextUtils;

import com.melrizo.player.util.TimeUtils;

import java.util.List;

import m4.c;

public class DeviceRest {
    @c("_id")
    public String _id;
    @c("secret")
    public String secret;
    @c("pairingCode")
    public String pairingCode;
    @c("accountId")
    public String accountId;
    @c("scale")
    public String scale;
    @c("currentType")
    public String currentType;
    @c("currentAssetId")
    public String currentAssetId;
    @c("currentPlaylistId")
    public String currentPlaylistId;
    @c("currentScheduleId")
    public String currentScheduleId;
    @c("documentDuration")
    public String documentDuration;
    @c("orientation")
    public String orientation;
    @c("osVersion")
    public String osVersion;
    @c("localAppVersion")
    public String localAppVersion;
    @c("model")
    public String model;
    @c("deviceName")
    public String deviceName;
    @c("manufacturer")
    public String manufacturer;
    @c("asset")
    public Assets asset;
    @c("playlist")
    public Playlists playlist;
    @c("schedule")
    public ScheduleV5 schedule;
    @c("accountStatus")
    public boolean accountStatus;
    @c("pollingInterval")
    public int pollingInterval;
    @c("heartbeatInterval")
    public int heartbeatInterval;
    @c("backgroundType")
    public String backgroundType;
    @c("backgroundColor")
    public String backgroundColor;
    @c("backgroundAWSS3ID")
    public String backgroundAWSS3ID;
    @c("backgroundBucket")
    public String backgroundBucket;
    @c("tz")
    public String timezone;
    @c("serialNo")
    public String serialNo;
    @c("lastUpdatedDate")
    public String lastUpdatedDate;
    public String creationDate;
    @c("currentSelectionDate")
    public String currentSelectionDate;
    public String utilsVersion;
    @c("syncPlay")
    public boolean syncPlay;
    @c("feature")
    public FeatureRest feature;
    @c("scheduleCEC")
    public List<ScheduleItem> scheduleCEC;
    public String scheduleCECNextTS;
    @c("scheduleOps")
    public List<ScheduleItem> scheduleOps;
    public String scheduleOpsNextTS;
    @c("muted")
    public boolean muted;
    @c("externalComData")
    public ComData externalComData;
    public Boolean wsEnabled;
    public Boolean wsDisabled;
    public ComData sensorComData;
    public String sensorAssetId;
    public String sensorAssetLastUpdateDate;
    public String aiAssetId;
    public Playlists preloadPlaylist;
    public boolean externalStorage;
    @c("sendData")
    public boolean aiSendData;
    @c("UUID")
    public String UUID;
    @c("autoPairingUrl")
    public String autoPairingUrl;
    @c("cpuid")
    public String cpuid;
    public List<String> tags;
    public FeatureData featureData;
    public boolean powerbyMelriZo;

    /**
     * Copies fields one by one into a Device. A field added to this class stays out of Device
     * until it is copied here. Lists and nested objects are shared by reference, not copied.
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
        // The date string is parsed twice, once for the wrapper's date and once for
        // currentSelectionTS. Both stay unset when it is null.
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
        device.featureData = featureData;
        device.scheduleOps = scheduleOps;
        device.scheduleOpsNextTS = scheduleOpsNextTS;
        device.powerbyMelriZo = powerbyMelriZo;
        device.utilsVersion = utilsVersion;
        device.creationDate = creationDate;
        return device;
    }

    /**
     * Only the identity and pairing fields go into the request. The content and schedule fields
     * are left out.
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
     * Assigned means the id that matches currentType is set. Any other type, even "asset" with an
     * empty currentAssetId, counts as unassigned.
     */
    public boolean isAssigned() {
        return !TextUtils.isEmpty(currentType) &&
                (("asset".equals(currentType) && !TextUtils.isEmpty(currentAssetId)) ||
                        ("playlist".equals(currentType) && !TextUtils.isEmpty(currentPlaylistId)) ||
                        ("schedule".equals(currentType) && !TextUtils.isEmpty(currentScheduleId)));
    }

    /**
     * Pairing depends on accountId alone. An empty string counts as unpaired.
     */
    public boolean isPaired() {
        return !TextUtils.isEmpty(accountId);
    }
}
