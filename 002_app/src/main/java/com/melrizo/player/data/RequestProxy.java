/*
 * Sends device and content requests to the server, usually trying the DeviceSocketApi first and
 * falling back to RestDataDomain. In each such chain the socket reply, a JSONObject or JSONArray,
 * is turned into a model with Gson, and any error is dropped in favour of the matching REST call
 * with the device token. A few calls go straight to REST. After an asset or playlist is fetched,
 * the references nested inside it (screen zones, kiosk content, trigger rules, playlist items) are
 * fetched the same way and attached to the objects in place. Resolution is recursive, so a nested
 * asset gets its own references resolved too.
 */
package com.melrizo.player.data;

import app.wiring.BoolIds;
import app.wiring.TextIds;

import app.socket.DeviceSocketApi;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melrizo.player.data.remote.RestDataDomain;
import com.melrizo.player.util.NetworkUtils;
import com.melrizo.player.util.TimeUtils;
import com.melrizo.player.util.DeviceUtils;
import com.melrizo.player.util.StoragePaths;
import com.melrizo.player.vo.Assets;
import com.melrizo.player.vo.AutoPairData;
import com.melrizo.player.vo.BackgroundMusicAsset;
import com.melrizo.player.vo.BrowserInfo;
import com.melrizo.player.vo.DeviceConfig;
import com.melrizo.player.vo.DeviceInfo;
import com.melrizo.player.vo.DeviceRest;
import com.melrizo.player.vo.DeviceRestV5;
import com.melrizo.player.vo.EsperDeviceRes;
import com.melrizo.player.vo.EsperInfo;
import com.melrizo.player.vo.HeartBeatRes;
import com.melrizo.player.vo.Playlists;
import com.melrizo.player.vo.ProvisioningCfg;
import com.melrizo.player.vo.RegisterDevice;
import com.melrizo.player.vo.StorageStat;
import com.melrizo.player.vo.TriggerRule;
import com.melrizo.player.vo.UpdateDeviceFeature;
import com.melrizo.player.vo.Zone;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.SingleSource;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RequestProxy {
  /**
   * One Gson instance is reused by every parse helper.
   */
  private final Gson gson = new Gson();
  private final Context context;
  private final RestDataDomain dataDomain;
  private final DeviceSocketApi api;

  public RequestProxy(Context context, RestDataDomain dataDomain, DeviceSocketApi api) {
    this.context = context;
    this.dataDomain = dataDomain;
    this.api = api;
  }

  /**
   * Goes straight to REST with no socket attempt.
   */
  public Single<DeviceRest> provisionDevice(String deviceToken, ProvisioningCfg cfg) {
    return dataDomain.provision(deviceToken, cfg);
  }

  public Single<DeviceRest> registerDevice(String deviceToken, boolean hasPower) {
    // fromCallable defers building the payload until subscription, so browser info, serial number
    // and device time are read when the request runs. An exception thrown while building arrives
    // as an error of the Single.
    return Single.fromCallable(() -> buildRegisterDevice(deviceToken, hasPower))
        .flatMap(dataDomain::register);
  }

  public Single<DeviceRest> updateDeviceStatus(String deviceToken, boolean isPlayerOn) {
    // The status payload is built lazily, then sent over the socket. If that fails, the same
    // payload goes to REST.
    return Single.fromCallable(() -> buildDeviceInfo(isPlayerOn))
        .flatMap(rawDevice -> fetchDeviceRestAlt(deviceToken, rawDevice));
  }

  public Single<List<Assets>> fetchAssetList(String deviceToken, String date) {
    // The socket request needs only token and date. Any socket or parse error is discarded and
    // REST getAssetList is tried with the same arguments. Unlike fetchAssetById, the items in the
    // list are not resolved further.
    return api.findScheduleItemsByIdAndDate(deviceToken, date)
        .map(this::parseAssetList)
        .onErrorResumeNext(e -> fallbackAssetList(deviceToken, date, e));
  }

  public Single<Assets> fetchAssetById(String id) {
    // The fallback sits before flatMap, so nested resolution runs on the result from either
    // source. Errors raised during that resolution are not caught by this fallback and fail the
    // whole Single.
    return api.findAssetById(id)
        .map(this::parseAssets)
        .onErrorResumeNext(e -> fallbackAsset(id, e))
        .flatMap(this::resolveAssetByType);
  }

  public Single<BackgroundMusicAsset> fetchBackgroundMusic(String assetId) {
    return dataDomain.getBackgroundMusic(assetId);
  }

  public Single<DeviceRest> updateIntervals(String deviceToken, int pollingInterval, int heartBeatInterval) {
    // Only the two interval fields are set and the rest of DeviceInfo keeps its defaults. Unlike
    // updateApiSettings and updateDelay, this goes only to REST.
    DeviceInfo arg = new DeviceInfo();
    arg.pollingInterval = pollingInterval;
    arg.heartbeatInterval = heartBeatInterval;

    return dataDomain.updateDevice(deviceToken, arg);
  }

  public Single<HeartBeatRes> fetchHeartBeat(String deviceToken, boolean isPlayerOn) {
    // The socket call takes only isPlayerOn; deviceToken is used only if the REST fallback runs.
    return api.updateHeartbeat(isPlayerOn)
        .map(this::parseHeartBeat)
        .onErrorResumeNext(e -> fallbackHeartBeat(deviceToken, isPlayerOn, e));
  }

  public Single<DeviceRest> updateOrientation(String deviceToken, String orientation) {
    return api.rotateScreen(orientation)
        .map(this::parseDeviceRestLegacy)
        .onErrorResumeNext(e -> fallbackOrientation(deviceToken, orientation, e));
  }

  public Single<Playlists> fetchPlaylistById(String playlistId) {
    // Built the same way as fetchAssetById, except that the items inside the playlist are resolved
    // afterwards.
    return api.findAssetById(playlistId)
        .map(this::parsePlaylists)
        .onErrorResumeNext(e -> fallbackPlaylist(playlistId, e))
        .flatMap(this::resolvePlaylistAssets);
  }

  public Single<List<DeviceConfig>> getDeviceConfigs() {
    return dataDomain.getDeviceConfigs();
  }

  public Single<EsperDeviceRes> updateEsperInfo(String deviceToken, EsperInfo info) {
    return dataDomain.updateEsperInfo(deviceToken, info);
  }

  public Single<DeviceRest> updateFeature(String deviceToken, UpdateDeviceFeature feature) {
    return api.updateDeviceFeature(feature)
        .map(this::parseDeviceRestV3)
        .onErrorResumeNext(e -> fallbackFeature(deviceToken, feature, e));
  }

  public Single<DeviceRest> autoPair(AutoPairData pairData) {
    return dataDomain.autoPair(pairData);
  }

  public Single<DeviceRest> unpairDevice(String deviceToken) {
    // The socket call carries no token, which is passed only to the REST fallback.
    return api.unpairDevice()
        .map(this::parseDeviceRestUpdate)
        .onErrorResumeNext(e -> fallbackUnpairDevice(deviceToken, e));
  }

  public Single<DeviceRest> sendVolume(String deviceToken, int volume) {
    return Single
        .fromCallable(() -> makeVolumeInfo(volume))
        .flatMap(rawDevice -> fetchDeviceRest(deviceToken, rawDevice));
  }

  /** The device as the server has it now. */
  public Single<DeviceRest> fetchDevice(String deviceToken) {
    // The date comes from the device clock in its default time zone and uses US locale digits. The
    // call passes no lastUpdatedDate and returns only the data part of the DeviceRestV5 reply.
    String today = new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US).format(new java.util.Date());
    return getDeviceByUuid(deviceToken, today, null).map(v5 -> v5.data);
  }

  public Single<DeviceRest> updateApiSettings(String deviceToken, int apiTimeout, int apiRetry) {
    DeviceInfo arg = new DeviceInfo();
    arg.apiTimeout = apiTimeout;
    arg.apiRetry = apiRetry;
    return fetchDeviceRest(deviceToken, arg);
  }

  public Single<DeviceRest> updateDelay(String deviceToken, int delay) {
    DeviceInfo arg = new DeviceInfo();
    arg.delay = delay;
    return fetchDeviceRest(deviceToken, arg);
  }

  public Single<DeviceRestV5> getDeviceByUuid(String deviceToken, String date, String lastUpdatedDate) {
    return api.getDeviceByUuid(date, lastUpdatedDate)
        .map(this::parseDeviceRestV5)
        .onErrorResumeNext(e -> fallbackDeviceByUuid(deviceToken, date, lastUpdatedDate, e));
  }

  private RegisterDevice buildRegisterDevice(String deviceToken, boolean hasPower) {
    RegisterDevice dev = new RegisterDevice();
    BrowserInfo browser = DeviceUtils.getBrowserInfo(context);
    // Browser fields stay unset when no browser info is found. The serial number is added only
    // when hasPower is true and the value is non-empty.
    if (browser != null) {
      dev.browser = browser.name;
      dev.browserVersion = browser.version;
    }
    dev.secret = DeviceUtils.getSecret();
    dev.UUID = deviceToken;
    dev.typeBuild = context.getString(TextIds.build_type);
    dev.timezone = DeviceUtils.getTimezone();
    dev.deviceTime = TimeUtils.getDeviceTime();
    if (hasPower) {
      String serialNo = DeviceUtils.getSerialNo();
      if (!TextUtils.isEmpty(serialNo)) {
        dev.serialNo = serialNo;
      }
    }
    return dev;
  }

  private List<Assets> parseAssetList(JSONArray response) {
    // The anonymous TypeToken subclass keeps the generic ArrayList<Assets> type, so Gson builds
    // Assets elements instead of maps.
    Type type = new TypeToken<ArrayList<Assets>>() {
    }.getType();
    return gson.fromJson(response.toString(), type);
  }

  private SingleSource<List<Assets>> fallbackAssetList(String deviceToken, String date, Throwable e) {
    return dataDomain.getAssetList(deviceToken, date);
  }

  private SingleSource<DeviceRest> fallbackUnpairDevice(String deviceToken, Throwable e) {
    return dataDomain.unpairDevice(deviceToken);
  }

  private DeviceInfo buildDeviceInfo(boolean isPlayerOn) {
    // The is_esper resource flag decides whether the serial number is read at all and sets
    // isPowerDisable to its inverse.
    boolean isEsper = context.getResources().getBoolean(BoolIds.is_esper);
    DeviceInfo dev = new DeviceInfo();
    dev.localAppVersion = "5.19.20";
    dev.timezone = DeviceUtils.getTimezone();
    String serialNo = isEsper ? DeviceUtils.getSerialNo() : "";
    if (!TextUtils.isEmpty(serialNo)) {
      dev.serialNo = serialNo;
    }
    dev.isVolumeFixed = isPlayerOn;
    dev.isPowerDisable = !isEsper;

    StorageStat storageStat = StoragePaths.getStorageStat();
    // Storage fields stay unset when no storage stat is available.
    if (storageStat != null) {
      dev.usedStorage = storageStat.used;
      dev.availableStorage = storageStat.available;
    }
    dev.totalMem = StoragePaths.getTotalMemory(context);
    dev.typeBuild = context.getString(TextIds.build_type);

    BrowserInfo browser = DeviceUtils.getBrowserInfo(context);
    if (browser != null) {
      dev.browser = browser.name;
      dev.browserVersion = browser.version;
    }

    dev.deviceTime = TimeUtils.getDeviceTime();
    dev.macAddress = NetworkUtils.getMacAddress(context);
    return dev;
  }

  private Single<Assets> resolveKioskAsset(Assets data) {
    // The choice depends on kioskPlayBackType plus a non-empty id. Any other combination returns
    // the asset unchanged with no request.
    if ("asset".equals(data.kioskPlayBackType) && !TextUtils.isEmpty(data.currentAssetId)) {
      return fetchAssetById(data.currentAssetId).map(assets -> setKioskAsset(data, assets));
    } else if ("playlist".equals(data.kioskPlayBackType) && !TextUtils.isEmpty(data.currentPlaylistId)) {
      return fetchPlaylistById(data.currentPlaylistId).map(playlists -> setKioskPlaylist(data, playlists));
    }
    return Single.just(data);
  }

  private Single<Assets> resolveTriggerRules(Assets data) {
    if (data.triggerRules == null || data.triggerRules.isEmpty())
      return Single.just(data);

    // flatMapSingle subscribes to a fetch for every rule, and toList waits for all of them. Each
    // fetch sets fields on the rule object that data.triggerRules already holds, so data is
    // returned as is and the order of the collected list does not matter.
    return Observable
        .fromIterable(data.triggerRules)
        .flatMapSingle(triggerRule -> resolveRuleTarget(triggerRule))
        .toList()
        .map(triggerRules -> returnAssets(data, triggerRules));
  }

  private SingleSource<TriggerRule> resolveRuleTarget(TriggerRule triggerRule) {
    // Same pattern as resolveKioskAsset, applied to one rule: only "asset" or "playlist" with a
    // non-empty id triggers a fetch.
    if ("asset".equals(triggerRule.currentType) && !TextUtils.isEmpty(triggerRule.currentAssetId)) {
      return fetchAssetById(triggerRule.currentAssetId).map(assets -> setRuleAsset(triggerRule, assets));
    } else if ("playlist".equals(triggerRule.currentType) && !TextUtils.isEmpty(triggerRule.currentPlaylistId)) {
      return fetchPlaylistById(triggerRule.currentPlaylistId).map(playlists -> setRulePlaylist(triggerRule, playlists));
    }
    return Single.just(triggerRule);
  }

  private Single<Assets> resolveScreenZones(Assets data) {
    if (data.screenZones == null || data.screenZones.isEmpty())
      return Single.just(data);

    // Works like resolveTriggerRules: zones are updated in place, and returnAssetsList ignores the
    // collected list.
    return Observable
        .fromIterable(data.screenZones)
        .flatMapSingle(zone -> resolveZoneTarget(zone))
        .toList()
        .map(screenZones -> returnAssetsList(data, screenZones));
  }

  private SingleSource<Zone> resolveZoneTarget(Zone zone) {
    if ("asset".equals(zone.currentType) && !TextUtils.isEmpty(zone.currentAssetId)) {
      return fetchAssetById(zone.currentAssetId).map(assets -> setZoneAsset(zone, assets));
    } else if ("playlist".equals(zone.currentType) && !TextUtils.isEmpty(zone.currentPlaylistId)) {
      return fetchPlaylistById(zone.currentPlaylistId).map(playlists -> setZonePlaylist(zone, playlists));
    }
    return Single.just(zone);
  }

  private SingleSource<Playlists> resolvePlaylistAssets(Playlists data) {
    // Each item goes through resolveAssetVariant, and returnPlaylists returns the same playlist
    // whose items were updated in place.
    if (data.assets == null || data.assets.isEmpty())
      return Single.just(data);

    return Observable
        .fromIterable(data.assets)
        .flatMapSingle(asset -> resolveAssetVariant(asset))
        .toList()
        .map(assets -> returnPlaylists(data, assets));
  }

  private SingleSource<Assets> resolveAssetVariant(Assets assets) {
    // Split screen is checked before kiosk, so a split-screen asset only has its zones resolved.
    // Unlike resolveAssetByType, sensor and ai trigger rules inside playlist items are left
    // unresolved.
    if (assets.isSplitScreen()) {
      return resolveScreenZones(assets);
    } else if ("interactiveKiosk".equals(assets.mAppType)) {
      return resolveKioskAsset(assets);
    }
    return Single.just(assets);
  }

  private SingleSource<Assets> resolveAssetByType(Assets assets) {
    // Used for top-level assets. The branches are tried in order, and an asset matching none of
    // them is returned unchanged.
    if (assets.isSplitScreen()) {
      return resolveScreenZones(assets);
    } else if ("interactiveKiosk".equals(assets.mAppType)) {
      return resolveKioskAsset(assets);
    } else if ("sensor".equals(assets.mAppType) || "ai".equals(assets.mAppType)) {
      return resolveTriggerRules(assets);
    }
    return Single.just(assets);
  }

  private static Assets setKioskPlaylist(Assets data, Playlists playlists) {
    // Each set helper mutates its argument and returns it, so it fits directly into map.
    data.kioskPlaylist = playlists;
    return data;
  }

  private static Assets setKioskAsset(Assets data, Assets kioskAsset) {
    data.kioskAsset = kioskAsset;
    return data;
  }

  private static TriggerRule setRuleAsset(TriggerRule triggerRule, Assets assets) {
    triggerRule.asset = assets;
    return triggerRule;
  }

  private static TriggerRule setRulePlaylist(TriggerRule triggerRule, Playlists playlists) {
    triggerRule.playlist = playlists;
    return triggerRule;
  }

  private static Zone setZoneAsset(Zone zone, Assets assets) {
    zone.asset = assets;
    return zone;
  }

  private static Zone setZonePlaylist(Zone zone, Playlists playlists) {
    zone.playlist = playlists;
    return zone;
  }

  private static Assets returnAssets(Assets data, List triggerRules) {
    // The collected list is unused on purpose, since its elements are the objects already inside
    // data.
    return data;
  }

  private static Assets returnAssetsList(Assets data, List screenZones) {
    return data;
  }

  private static Playlists returnPlaylists(Playlists data, List assets) {
    return data;
  }

  private Assets parseAssets(JSONObject response) {
    return gson.fromJson(response.toString(), Assets.class);
  }

  private SingleSource<Assets> fallbackAsset(String assetId, Throwable err) {
    return dataDomain.getAsset(assetId);
  }

  private Playlists parsePlaylists(JSONObject response) {
    return gson.fromJson(response.toString(), Playlists.class);
  }

  private SingleSource<Playlists> fallbackPlaylist(String playlistId, Throwable err) {
    return dataDomain.getPlaylist(playlistId);
  }

  /**
   * The parseDeviceRest helpers all deserialize into DeviceRest the same way and differ only in
   * name.
   */
  private DeviceRest parseDeviceRestV2(JSONObject response) {
    return gson.fromJson(response.toString(), DeviceRest.class);
  }

  private DeviceRest parseDeviceRestV3(JSONObject response) {
    return gson.fromJson(response.toString(), DeviceRest.class);
  }

  private DeviceRest parseDeviceRestAlt(JSONObject response) {
    return gson.fromJson(response.toString(), DeviceRest.class);
  }

  private DeviceRest parseDeviceRestLegacy(JSONObject response) {
    return gson.fromJson(response.toString(), DeviceRest.class);
  }

  private DeviceRest parseDeviceRestUpdate(JSONObject response) {
    return gson.fromJson(response.toString(), DeviceRest.class);
  }

  private DeviceRestV5 parseDeviceRestV5(JSONObject response) {
    return gson.fromJson(response.toString(), DeviceRestV5.class);
  }

  private HeartBeatRes parseHeartBeat(JSONObject response) {
    return gson.fromJson(response.toString(), HeartBeatRes.class);
  }

  private SingleSource<DeviceRest> fallbackDevice(String deviceToken, DeviceInfo rawDevice, Throwable e) {
    // The socket error is dropped, and the same DeviceInfo payload goes to REST updateDevice.
    return dataDomain.updateDevice(deviceToken, rawDevice);
  }

  private SingleSource<DeviceRest> fallbackDeviceInfo(String deviceToken, DeviceInfo rawDevice, Throwable e) {
    return dataDomain.updateDevice(deviceToken, rawDevice);
  }

  private SingleSource<HeartBeatRes> fallbackHeartBeat(String deviceToken, boolean isPlayerOn, Throwable e) {
    return dataDomain.heartBeat(deviceToken, isPlayerOn);
  }

  private SingleSource<DeviceRest> fallbackOrientation(String deviceToken, String orientation, Throwable e) {
    return dataDomain.updateOrientation(deviceToken, orientation);
  }

  private SingleSource<DeviceRestV5> fallbackDeviceByUuid(String deviceToken, String date, String lastUpdatedDate, Throwable e) {
    return dataDomain.getDeviceByUuid(deviceToken, date, lastUpdatedDate);
  }

  private SingleSource<DeviceRest> fallbackFeature(String deviceToken, UpdateDeviceFeature feature, Throwable e) {
    return dataDomain.updateFeature(deviceToken, feature);
  }

  private static DeviceInfo makeVolumeInfo(int volume) {
    DeviceInfo dev = new DeviceInfo();
    dev.volume = volume;
    return dev;
  }

  private Single<DeviceRest> fetchDeviceRest(String deviceToken, DeviceInfo rawDevice) {
    // Shared by sendVolume, updateApiSettings and updateDelay: socket updateDeviceInfo first, with
    // REST updateDevice as fallback.
    return api.updateDeviceInfo(rawDevice)
        .map(this::parseDeviceRestV2)
        .onErrorResumeNext(e -> fallbackDevice(deviceToken, rawDevice, e));
  }

  private Single<DeviceRest> fetchDeviceRestAlt(String deviceToken, DeviceInfo rawDevice) {
    // Behaves like fetchDeviceRest but uses the Alt parse helper and fallbackDeviceInfo. It is
    // used only by updateDeviceStatus.
    return api.updateDeviceInfo(rawDevice)
        .map(this::parseDeviceRestAlt)
        .onErrorResumeNext(e -> fallbackDeviceInfo(deviceToken, rawDevice, e));
  }
}
