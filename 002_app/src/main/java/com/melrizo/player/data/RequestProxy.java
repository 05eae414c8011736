package com.melrizo.player.data;

import H7.a_2;
import H7.b_2;

import M5.l_2;
import M5.r_2;
import M5.v_2;

import wiring.BoolIds;
import app.wiring.TextIds;

import app.socket.DeviceSocketApi;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.melrizo.player.data.remote.RestDataDomain;
import com.melrizo.player.util.NetworkUtils;
import com.melrizo.player.util.TimeUtils2;
import com.melrizo.player.util.DeviceUtils;
import com.melrizo.player.util.StoragePaths;
import com.melrizo.player.vo.Assets;
import com.melrizo.player.vo.AutoPairData;
import com.melrizo.player.vo.BrowserInfo;
import com.melrizo.player.vo.DeviceInfo;
import com.melrizo.player.vo.DeviceRest;
import com.melrizo.player.vo.DeviceRestV5;
import com.melrizo.player.vo.EsperInfo;
import com.melrizo.player.vo.HeartBeatRes;
import com.melrizo.player.vo.Playlists;
import com.melrizo.player.vo.ProvisioningCfg;
import com.melrizo.player.vo.RegisterDevice;
import com.melrizo.player.vo.StorageStat;
import com.melrizo.player.vo.TriggerRule;
import com.melrizo.player.vo.UpdateDeviceFeature;
import com.melrizo.player.vo.Zone;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import l4.d_2;

/**
 * Each request tries the socket api first. On error it repeats the same call through the REST
 * domain with the same arguments, and the error itself is discarded by every fallback.
 */
public class RequestProxy {
  private final d_2 gson = new d_2();
  private final Context context;
  private final RestDataDomain dataDomain;
  private final DeviceSocketApi api;

  public RequestProxy(Context context, RestDataDomain dataDomain, DeviceSocketApi api) {
    this.context = context;
    this.dataDomain = dataDomain;
    this.api = api;
  }

  public r_2 provisionDevice(String deviceToken, ProvisioningCfg cfg) {
    return dataDomain.provision(deviceToken, cfg);
  }

  public r_2 registerDevice(String deviceToken, boolean hasPower) {
    // The request body is built lazily when the chain runs, not when this method is called.
    return r_2.r(() -> buildRegisterDevice(deviceToken, hasPower))
        .q(dataDomain::register);
  }

  public r_2 fetchDeviceInfo(String deviceToken, boolean isPlayerOn) {
    return r_2.r(() -> buildDeviceInfo(isPlayerOn))
        .q(rawDevice -> fetchDeviceRestAlt(deviceToken, (DeviceInfo) rawDevice));
  }

  public r_2 fetchAssetList(String deviceToken, String autoSyncFlag) {
    return api.getAssetList(deviceToken, autoSyncFlag)
        .t(this::parseAssetList)
        .w(e -> fallbackTwoArgs(deviceToken, autoSyncFlag, (Throwable) e));
  }

  public r_2 fetchAssetById(String id) {
    return api.getContent(id)
        .t(this::parseAssets)
        .w(e -> fallbackByToken(id, (Throwable) e))
        .q(this::resolveAssetByType);
  }

  public r_2 fetchResource(String id) {
    return dataDomain.getResource(id);
  }

  public r_2 updateIntervals(String deviceToken, int pollingInterval, int heartBeatInterval) {
    DeviceInfo arg = new DeviceInfo();
    arg.pollingInterval = pollingInterval;
    arg.heartbeatInterval = heartBeatInterval;

    return dataDomain.updateDevice(deviceToken, arg);
  }

  public r_2 fetchHeartBeat(String deviceToken, boolean isPlayerOn) {
    return api.heartBeat(isPlayerOn)
        .t(this::parseHeartBeat)
        .w(e -> fallbackUpdateFlag(deviceToken, isPlayerOn, (Throwable) e));
  }

  public r_2 fetchDeviceRestBySerial(String deviceToken, String serialNo) {
    return api.updateSerialNo(serialNo)
        .t(this::parseDeviceRestLegacy)
        .w(e -> fallbackUpdateStatus(deviceToken, serialNo, (Throwable) e));
  }

  public r_2 fetchPlaylistById(String playlistId) {
    return api.getContent(playlistId)
        .t(this::parsePlaylists)
        .w(e -> fallbackWithName(playlistId, (Throwable) e))
        .q(this::resolvePlaylistAssets);
  }

  public r_2 fetchStatus() {
    return dataDomain.getStatus();
  }

  public r_2 updateEsperInfo(String deviceToken, EsperInfo info) {
    return dataDomain.updateEsperInfo(deviceToken, info);
  }

  public r_2 updateFeature(String deviceToken, UpdateDeviceFeature feature) {
    return api.updateFeature(feature)
        .t(this::parseDeviceRestV3)
        .w(e -> fallbackFeature(deviceToken, feature, (Throwable) e));
  }

  public r_2 autoPair(AutoPairData pairData) {
    return dataDomain.autoPair(pairData);
  }

  public r_2 fetchPlayerConfig(String deviceToken) {
    return api.getDevice()
        .t(this::parseDeviceRestUpdate)
        .w(e -> fallbackOneArg(deviceToken, (Throwable) e));
  }

  public r_2 sendVolume(String deviceToken, int volume) {
    return r_2
        .r(() -> makeVolumeInfo(volume))
        .q(rawDevice -> fetchDeviceRest(deviceToken, (DeviceInfo) rawDevice));
  }

  public r_2 sendRecordThree(String deviceToken, String content, String code) {
    return api.sendRecord(content, code)
        .t(this::parseDeviceRestV5)
        .w(e -> fallbackSendThree(deviceToken, content, code, (Throwable) e));
  }

  private RegisterDevice buildRegisterDevice(String deviceToken, boolean hasPower) {
    RegisterDevice dev = new RegisterDevice();
    BrowserInfo browser = DeviceUtils.getBrowserInfo(context);
    if (browser != null) {
      dev.browser = browser.name;
      dev.browserVersion = browser.version;
    }
    dev.secret = DeviceUtils.getSecret();
    dev.UUID = deviceToken;
    dev.typeBuild = context.getString(TextIds.build_type);
    dev.timezone = DeviceUtils.getTimezone();
    dev.deviceTime = TimeUtils2.getDeviceTime();
    // The serial number is sent only when hasPower is true and it is non-empty. Otherwise the
    // field stays unset.
    if (hasPower) {
      String serialNo = DeviceUtils.getSerialNo();
      if (!TextUtils.isEmpty(serialNo)) {
        dev.serialNo = serialNo;
      }
    }
    return dev;
  }

  private List parseAssetList(a_2 response) {
    Type type = new TypeToken<ArrayList<Assets>>() {
    }.getType();
    return gson.i(response.toString(), type);
  }

  private v_2 fallbackTwoArgs(String deviceToken, String autoSyncFlag, Throwable e) {
    return dataDomain.getAssetList(deviceToken, autoSyncFlag);
  }

  private v_2 fallbackOneArg(String deviceToken, Throwable e) {
    return dataDomain.getDevice(deviceToken);
  }

  private DeviceInfo buildDeviceInfo(boolean isPlayerOn) {
    boolean espereedP = context.getResources().getBoolean(BoolIds.is_esper);
    DeviceInfo dev = new DeviceInfo();
    dev.localAppVersion = "5.19.20";
    dev.timezone = DeviceUtils.getTimezone();
    // The serial number is read only when the is_esper resource is true. isPowerDisable is the
    // inverse of the same resource.
    String serialNo = espereedP ? DeviceUtils.getSerialNo() : "";
    if (!TextUtils.isEmpty(serialNo)) {
      dev.serialNo = serialNo;
    }
    dev.isVolumeFixed = isPlayerOn;
    dev.isPowerDisable = !espereedP;

    StorageStat storageStat = StoragePaths.getStorageStat();
    // A null storage stat leaves both storage fields unset instead of sending zeros.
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

    dev.deviceTime = TimeUtils2.getDeviceTime();
    dev.macAddress = NetworkUtils.getMacAddress(context);
    return dev;
  }

  private r_2 resolveKioskAsset(Assets data) {
    // A kiosk asset with an unknown playback type, or with an empty id for its type, is returned
    // unchanged with no fetch.
    if ("asset".equals(data.kioskPlayBackType) && !TextUtils.isEmpty(data.currentAssetId)) {
      return fetchAssetById(data.currentAssetId).t(assets -> setKioskAsset(data, (Assets) assets));
    } else if ("playlist".equals(data.kioskPlayBackType) && !TextUtils.isEmpty(data.currentPlaylistId)) {
      return fetchPlaylistById(data.currentPlaylistId).t(playlists -> setKioskPlaylist(data, (Playlists) playlists));
    }
    return r_2.s(data);
  }

  private r_2 resolveTriggerRules(Assets data) {
    // A null or empty rule list skips the fetch and returns the asset as is.
    if (data.triggerRules == null || data.triggerRules.isEmpty())
      return r_2.s(data);

    // Each rule is changed in place by its setter. The gathered list is only a completion signal,
    // and the original asset is returned.
    return l_2
        .R(data.triggerRules)
        .N(triggerRule -> resolveRuleTarget((TriggerRule) triggerRule))
        .v0()
        .t(triggerRules -> returnAssets(data, (List) triggerRules));
  }

  private v_2 resolveRuleTarget(TriggerRule triggerRule) {
    // A rule whose type is neither asset nor playlist, or whose id is empty, passes through
    // unchanged.
    if ("asset".equals(triggerRule.currentType) && !TextUtils.isEmpty(triggerRule.currentAssetId)) {
      return fetchAssetById(triggerRule.currentAssetId).t(assets -> setRuleAsset(triggerRule, (Assets) assets));
    } else if ("playlist".equals(triggerRule.currentType) && !TextUtils.isEmpty(triggerRule.currentPlaylistId)) {
      return fetchPlaylistById(triggerRule.currentPlaylistId).t(playlists -> setRulePlaylist(triggerRule, (Playlists) playlists));
    }
    return r_2.s(triggerRule);
  }

  private r_2 resolveScreenZones(Assets data) {
    // A null or empty zone list returns the asset without any requests.
    if (data.screenZones == null || data.screenZones.isEmpty())
      return r_2.s(data);

    return l_2
        .R(data.screenZones)
        .N(zone -> resolveZoneTarget((Zone) zone))
        .v0()
        .t(screenZones -> returnAssetsList(data, (List) screenZones));
  }

  /**
   * Zones follow the same asset/playlist rule as trigger rules, and each fetched asset is itself
   * resolved further by type.
   */
  private v_2 resolveZoneTarget(Zone zone) {
    if ("asset".equals(zone.currentType) && !TextUtils.isEmpty(zone.currentAssetId)) {
      return fetchAssetById(zone.currentAssetId).t(assets -> setZoneAsset(zone, (Assets) assets));
    } else if ("playlist".equals(zone.currentType) && !TextUtils.isEmpty(zone.currentPlaylistId)) {
      return fetchPlaylistById(zone.currentPlaylistId).t(playlists -> setZonePlaylist(zone, (Playlists) playlists));
    }
    return r_2.s(zone);
  }

  private v_2 resolvePlaylistAssets(Playlists data) {
    // A null or empty asset list returns the playlist without any requests. Otherwise each entry
    // is changed in place and the same playlist object is returned.
    if (data.assets == null || data.assets.isEmpty())
      return r_2.s(data);

    return l_2
        .R(data.assets)
        .N(asset -> resolveAssetVariant((Assets) asset))
        .v0()
        .t(assets -> returnPlaylists(data, (List) assets));
  }

  private v_2 resolveAssetVariant(Assets assets) {
    if (assets.isSplitScreen()) {
      return resolveScreenZones(assets);
    } else if ("interactiveKiosk".equals(assets.mAppType)) {
      return resolveKioskAsset(assets);
    }
    return r_2.s(assets);
  }

  /**
   * Split-screen is checked before app type, so a split-screen asset never has its kiosk or
   * trigger data resolved here.
   */
  private v_2 resolveAssetByType(Assets assets) {
    if (assets.isSplitScreen()) {
      return resolveScreenZones(assets);
    } else if ("interactiveKiosk".equals(assets.mAppType)) {
      return resolveKioskAsset(assets);
    } else if ("sensor".equals(assets.mAppType) || "ai".equals(assets.mAppType)) {
      return resolveTriggerRules(assets);
    }
    return r_2.s(assets);
  }

  private static Assets setKioskPlaylist(Assets data, Playlists playlists) {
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

  /**
   * The list argument is ignored because the rules were already changed on the asset itself.
   */
  private static Assets returnAssets(Assets data, List triggerRules) {
    return data;
  }

  private static Assets returnAssetsList(Assets data, List screenZones) {
    return data;
  }

  private static Playlists returnPlaylists(Playlists data, List assets) {
    return data;
  }

  private Assets parseAssets(b_2 response) {
    return gson.h(response.toString(), Assets.class);
  }

  private v_2 fallbackByToken(String playlistToken, Throwable err) {
    return dataDomain.getAsset(playlistToken);
  }

  private Playlists parsePlaylists(b_2 response) {
    return gson.h(response.toString(), Playlists.class);
  }

  private v_2 fallbackWithName(String playlistToken, Throwable err) {
    return dataDomain.getPlaylist(playlistToken);
  }

  private DeviceRest parseDeviceRestV2(b_2 response) {
    return gson.h(response.toString(), DeviceRest.class);
  }

  private DeviceRest parseDeviceRestV3(b_2 response) {
    return gson.h(response.toString(), DeviceRest.class);
  }

  private DeviceRest parseDeviceRestAlt(b_2 response) {
    return gson.h(response.toString(), DeviceRest.class);
  }

  private DeviceRest parseDeviceRestLegacy(b_2 response) {
    return gson.h(response.toString(), DeviceRest.class);
  }

  private DeviceRest parseDeviceRestUpdate(b_2 response) {
    return gson.h(response.toString(), DeviceRest.class);
  }

  private DeviceRestV5 parseDeviceRestV5(b_2 response) {
    return gson.h(response.toString(), DeviceRestV5.class);
  }

  private HeartBeatRes parseHeartBeat(b_2 response) {
    return gson.h(response.toString(), HeartBeatRes.class);
  }

  private v_2 fallbackDevice(String deviceToken, DeviceInfo rawDevice, Throwable e) {
    return dataDomain.updateDevice(deviceToken, rawDevice);
  }

  private v_2 fallbackDeviceInfo(String deviceToken, DeviceInfo rawDevice, Throwable e) {
    return dataDomain.updateDevice(deviceToken, rawDevice);
  }

  private v_2 fallbackUpdateFlag(String deviceToken, boolean isPlayerOn, Throwable e) {
    return dataDomain.heartBeat(deviceToken, isPlayerOn);
  }

  private v_2 fallbackUpdateStatus(String deviceToken, String serialNo, Throwable e) {
    return dataDomain.updateSerialNo(deviceToken, serialNo);
  }

  private v_2 fallbackSendThree(String deviceToken, String contant, String code, Throwable e) {
    return dataDomain.sendRecord(deviceToken, contant, code);
  }

  private v_2 fallbackFeature(String deviceToken, UpdateDeviceFeature feature, Throwable e) {
    return dataDomain.updateFeature(deviceToken, feature);
  }

  private static DeviceInfo makeVolumeInfo(int volume) {
    DeviceInfo dev = new DeviceInfo();
    dev.volume = volume;
    return dev;
  }

  /**
   * This is used by sendVolume and differs from fetchDeviceRestAlt only in which parse and
   * fallback helpers it names. Both send the same DeviceInfo to either endpoint.
   */
  private v_2 fetchDeviceRest(String deviceToken, DeviceInfo rawDevice) {
    return api.updateDevice(rawDevice)
        .t(this::parseDeviceRestV2)
        .w(e -> fallbackDevice(deviceToken, rawDevice, (Throwable) e));
  }

  private v_2 fetchDeviceRestAlt(String deviceToken, DeviceInfo rawDevice) {
    return api.updateDevice(rawDevice)
        .t(this::parseDeviceRestAlt)
        .w(e -> fallbackDeviceInfo(deviceToken, rawDevice, (Throwable) e));
  }
}
