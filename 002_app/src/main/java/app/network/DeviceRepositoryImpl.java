/*
 * Implements the device repository over two Retrofit services. Most operations build a string map
 * of request values, and signedRequest adds the API name under "Name" and signs the map with
 * SignatureUtil using the key pair from AppInfo. The resulting ApiSecure is then flatMapped into
 * the matching service call, which sends accessKeyId, signature and expires as query parameters
 * beside the real arguments. fetchAssets and fetchPlaylists skip signing and keep only the first
 * list element. fetchBackgroundMusicAsset signs with the separate asset key pair.
 */
package app.network;

import io.reactivex.Single;
import io.reactivex.SingleSource;

import app.device.AppPreferences;

import com.melrizo.player.util.AppInfo;
import com.melrizo.player.util.SignatureUtil;
import com.melrizo.player.vo.ApiSecure;
import com.melrizo.player.vo.Assets;
import com.melrizo.player.vo.AutoPairData;
import com.melrizo.player.vo.BackgroundMusicAsset;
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
import com.melrizo.player.vo.ScheduleItem;
import com.melrizo.player.vo.UpdateDeviceFeature;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeviceRepositoryImpl implements DeviceRepository {

  /**
   * Read only by fetchAppConfigsFor, to choose the platform segment.
   */
  private final AppPreferences appPreferences;
  /**
   * Supplies both key pairs and the apiPathSuffix appended to most signed names.
   */
  private final AppInfo appInfo;
  private final DeviceService deviceService;
  private final BackgroundMusicService backgroundMusicService;

  public DeviceRepositoryImpl(
      AppInfo appInfo, DeviceService deviceService, BackgroundMusicService backgroundMusicService,
      AppPreferences appPreferences) {
    this.appInfo = appInfo;
    this.deviceService = deviceService;
    this.backgroundMusicService = backgroundMusicService;
    this.appPreferences = appPreferences;
  }

  /**
   * Signs with the API key pair; every signed call except fetchBackgroundMusicAsset goes through
   * here.
   */
  private Single<ApiSecure> signedRequest(Map<String, String> params, String api) {
    return signedRequestWith(params, api, appInfo.apiAccessKey, appInfo.apiSecretKey);
  }

  private Single<ApiSecure> signedRequestWith(
      Map<String, String> params, String api, String key, String keySecret) {
    // fromCallable defers signing until subscription, so each subscription, including a
    // resubscribe, signs again. An exception thrown while signing reaches the subscriber as
    // onError.
    return Single.fromCallable(() -> signParams(params, api, key, keySecret));
  }

  /**
   * This and each helper below unpack ApiSecure into the AccessKeyId, Signature and Expires
   * arguments, in the order the service method declares them.
   */
  private SingleSource<DeviceRest> autoPairDevice(AutoPairData autoPair, ApiSecure secureParams) {
    return deviceService.autoPairDevice(
        secureParams.accessKeyId, secureParams.signature, secureParams.expires, autoPair);
  }

  private SingleSource<DeviceRestV5> fetchDeviceByUuid(String domain, String deviceId, String eeId,
      String lastUpdatedDate, ApiSecure secureParams) {
    return deviceService.getDeviceByUuid(domain, deviceId, eeId,
        secureParams.accessKeyId, secureParams.signature, secureParams.expires, lastUpdatedDate);
  }

  private SingleSource<List<DeviceConfig>> fetchAppConfigs(
      String domain, String platform, ApiSecure secureParams) {
    return deviceService.fetchAppConfigs(
        domain, platform, secureParams.accessKeyId, secureParams.signature, secureParams.expires);
  }

  /**
   * Puts "Name" into the caller's map, not a copy, so the name is part of the signed values and
   * any existing Name entry is overwritten. Example: rotateScreen signs {orientation, UUID,
   * Name=/api/v5.0/rotateScreen/ plus the suffix}.
   */
  private static ApiSecure signParams(Map<String, String> params, String api, String key, String keySecret) {
    params.put("Name", api);
    return SignatureUtil.sign(key, keySecret, params);
  }

  /**
   * Returns null for a null or empty list, otherwise the element at index 0. Later elements are
   * dropped.
   */
  private static Assets firstAsset(List<Assets> assets) {
    if (assets != null && !assets.isEmpty()) {
      return assets.get(0);
    } else {
      return null;
    }
  }

  private SingleSource<BackgroundMusicAsset> fetchBackgroundMusic(String assetId, ApiSecure secureParams) {
    return backgroundMusicService.fetchBackgroundMusic(
        assetId, secureParams.accessKeyId, secureParams.signature, secureParams.expires);
  }

  /**
   * Applies the same null, empty and first-element rule as firstAsset, for playlists.
   */
  private static Playlists firstPlaylist(List<Playlists> playlists) {
    if (playlists != null && !playlists.isEmpty()) {
      return playlists.get(0);
    } else {
      return null;
    }
  }

  private SingleSource<DeviceRest> provisionDeviceCall(
      String domain, String id, ProvisioningCfg cfg, ApiSecure secureParams) {
    return deviceService.provisionDevice(
        domain, id, secureParams.accessKeyId, secureParams.signature, secureParams.expires, cfg);
  }

  private SingleSource<DeviceRest> registerDeviceCall(
      RegisterDevice registerDevice, ApiSecure secureParams) {
    return deviceService.registerDevice(
        secureParams.accessKeyId, secureParams.signature, secureParams.expires, registerDevice);
  }

  private SingleSource<List<ScheduleItem>> fetchScheduleItems(
      String domain, String deviceId, String date, ApiSecure secureParams) {
    return deviceService.fetchScheduleItems(
        domain, deviceId, date, secureParams.accessKeyId, secureParams.signature, secureParams.expires);
  }

  private SingleSource<DeviceRest> unpairDeviceCall(
      String domain, String id, ApiSecure secureParams) {
    return deviceService.unpairDevice(
        domain, id, secureParams.accessKeyId, secureParams.signature, secureParams.expires);
  }

  private SingleSource<DeviceRest> updateDeviceFeatureCall(
      String domain, String id, UpdateDeviceFeature updateFeature, ApiSecure secureParams) {
    return deviceService.updateDeviceFeature(
        domain, id, secureParams.accessKeyId, secureParams.signature, secureParams.expires, updateFeature);
  }

  private SingleSource<DeviceRest> updateDeviceInfoCall(
      String domain, String id, DeviceInfo deviceInfo, ApiSecure secureParams) {
    return deviceService.updateDeviceInfo(
        domain, id, secureParams.accessKeyId, secureParams.signature, secureParams.expires, deviceInfo);
  }

  private SingleSource<EsperDeviceRes> updateEsperMetaCall(
      String domain, String id, EsperInfo info, ApiSecure secureParams) {
    return deviceService.updateEsperMeta(
        domain, id, secureParams.accessKeyId, secureParams.signature, secureParams.expires, info);
  }

  private SingleSource<HeartBeatRes> updateHeartBeatCall(
      String domain, String uuid, String updatedDate, String hdmiState, ApiSecure secureParams) {
    return deviceService.updateHeartBeat(
        domain, uuid, secureParams.accessKeyId, secureParams.signature, secureParams.expires,
        updatedDate, hdmiState);
  }

  private SingleSource<DeviceRest> rotateScreenCall(
      String domain, String id, String orientation, ApiSecure params) {
    return deviceService.rotateScreen(
        domain, id, params.accessKeyId, params.signature, params.expires,
        orientation);
  }

  @Override
  public Single<DeviceRest> autoPair(AutoPairData autoPair) {
    // The signed values come from autoPair.toMap(), and the same object is then sent as the JSON
    // body.
    Map<String, String> params = autoPair.toMap();
    return signedRequest(params, "/api/v5.0/autoPairAndroid/" + appInfo.apiPathSuffix)
        .flatMap(secureParams -> autoPairDevice(autoPair, secureParams));
  }

  @Override
  public Single<List<ScheduleItem>> findScheduleItems(
          String domain, String deviceId, String date) {
    Map<String, String> params = new HashMap<>();
    // The device id is signed under schedule_id but sent as the id path segment.
    params.put("schedule_id", deviceId);
    params.put("date", date);

    return signedRequest(params, "/api/v5.0/findScheduleItemsByIdAndDate/" + appInfo.apiPathSuffix)
      .flatMap(secureParams -> fetchScheduleItems(domain, deviceId, date, secureParams));
  }

  @Override
  public Single<Assets> fetchAssets(String domain, String deviceId) {
    // Sent without a signature; the returned list is reduced to its first asset.
    return deviceService.fetchAssets(domain, deviceId)
        .map(assets -> firstAsset(assets));
  }

  @Override
  public Single<DeviceRest> rotateScreen(
          String domain, String uuid, String orientationDegree) {
    Map<String, String> params = new HashMap<>();
    // The orientation is signed and also sent as the form field, so both carry the same string.
    params.put("orientation", orientationDegree);
    params.put("UUID", uuid);
    return signedRequest(params, "/api/v5.0/rotateScreen/" + appInfo.apiPathSuffix)
        .flatMap(secureParams -> rotateScreenCall(domain, uuid, orientationDegree, secureParams));
  }

  @Override
  public Single<List<DeviceConfig>> fetchAppConfigsFor(String domain) {
    // Example: config type 1 gives "android-dev"; type 0, 2 or any other value gives
    // "android-fireos". The platform is sent as the path segment but is not among the signed
    // values.
    String platform = appPreferences.getServerConfigType() == 1 ? "android-dev" : "android-fireos";
    Map<String, String> params = new HashMap<>();
    // The map starts empty, so Name is the only signed value.
    return signedRequest(params, "/api/v5.0/appCfgs/" + appInfo.apiPathSuffix)
        .flatMap(secureParams -> fetchAppConfigs(domain, platform, secureParams));
  }

  @Override
  public Single<DeviceRest> unpairDevice(String domain, String id) {
    Map<String, String> params = new HashMap<>();
    params.put("UUID", id);
    return signedRequest(params, "/api/v5.0/unpairDevice/" + appInfo.apiPathSuffix)
        .flatMap(secureParams -> unpairDeviceCall(domain, id, secureParams));
  }

  @Override
  public Single<DeviceRest> provisionDevice(
      String domain, String id, ProvisioningCfg cfg) {
    Map<String, String> params = new HashMap<>();

    // cfg.id is signed under Id while the whole cfg is sent as the body. A null cfg throws
    // NullPointerException here, before any request is made.
    params.put("Id", cfg.id);
    params.put("UUID", id);
    return signedRequest(params, "/api/v5.0/provisionDevice/" + appInfo.apiPathSuffix)
        .flatMap(secureParams -> provisionDeviceCall(domain, id, cfg, secureParams));
  }

  @Override
  public Single<EsperDeviceRes> updateEsperMeta(String domain, String id, EsperInfo info) {
    // toMap gives Map<String, Object> whose values are the two strings.
    Map<String, String> params = new HashMap<>();
    // Copies each entry with a String cast; a value of another type throws ClassCastException, and
    // a null value is copied as null.
    for (Map.Entry<String, Object> e : info.toMap().entrySet()) params.put(e.getKey(), (String) e.getValue());
    // UUID is put after the copy, so it replaces any UUID entry that toMap produced.
    params.put("UUID", id);
    return signedRequest(params, "/api/v5.0/updateEsperMeta/" + appInfo.apiPathSuffix)
        .flatMap(secureParams -> updateEsperMetaCall(domain, id, info, secureParams));
  }

  @Override
  public Single<Playlists> fetchPlaylists(String domain, String id) {
    // Sent without a signature; the returned list is reduced to its first playlist.
    return deviceService.fetchPlaylists(domain, id)
        .map(playlists -> firstPlaylist(playlists));
  }

  @Override
  public Single<BackgroundMusicAsset> fetchBackgroundMusicAsset(String id) {
    Map<String, String> params = new HashMap<>();
    params.put("Id", id);
    // Signs with the asset key pair under the fixed name getSmallUrl instead of an API path.
    return signedRequestWith(params, "getSmallUrl", appInfo.assetAccessKey, appInfo.assetSecretKey)
        .flatMap(secureParams -> fetchBackgroundMusic(id, secureParams));
  }

  @Override
  public Single<HeartBeatRes> updateHeartBeat(
          String domain, String uuid, boolean hdmiActive, String updatedDate) {
    // Example: true gives "Y" and false gives "N". The same letter is signed and sent as the form
    // field.
    String hdmi = hdmiActive ? "Y" : "N";
    Map<String, String> params = new HashMap<>();
    params.put("lastHeartBeat", updatedDate);
    params.put("UUID", uuid);
    params.put("hdmiActive", hdmi);
    return signedRequest(params, "/api/v5.0/updateHeartBeat/" + appInfo.apiPathSuffix)
        .flatMap(secureParams -> updateHeartBeatCall(domain, uuid, updatedDate, hdmi, secureParams));
  }

  @Override
  public Single<DeviceRestV5> getDeviceByUuid(
          String domain, String deviceId, String eeId, String lastUpdatedDate) {
    Map<String, String> params = new HashMap<>();
    params.put("lastUpdatedDate", lastUpdatedDate);
    params.put("UUID", deviceId);
    // The signed name is the fixed path, without appInfo.apiPathSuffix. eeId is not among the
    // signed values.
    return signedRequest(params, "/api/v5.0/getDeviceByUUID")
        .flatMap(secureParams -> fetchDeviceByUuid(domain, deviceId, eeId, lastUpdatedDate, secureParams));
  }

  @Override
  public Single<DeviceRest> updateDeviceFeature(String domain, String deviceId, UpdateDeviceFeature updateFeature) {
    // The map returned by toMap is changed in place by the UUID put here and the Name put during
    // signing.
    Map<String, String> params = updateFeature.toMap();
    params.put("UUID", deviceId);

    return signedRequest(params, "/api/v5.0/updateDeviceFeature/" + appInfo.apiPathSuffix)
        .flatMap(secureParams -> updateDeviceFeatureCall(domain, deviceId, updateFeature, secureParams));
  }

  @Override
  public Single<DeviceRest> updateDeviceInfo(String domain, String deviceId, DeviceInfo deviceInfo) {
    // As in updateDeviceFeature, UUID and later Name are added into the map that toMap returned.
    Map<String, String> params = deviceInfo.toMap();
    params.put("UUID", deviceId);
    return signedRequest(params, "/api/v5.0/updateDeviceInfo/" + appInfo.apiPathSuffix)
        .flatMap(secureParams -> updateDeviceInfoCall(domain, deviceId, deviceInfo, secureParams));
  }

  @Override
  public Single<DeviceRest> registerDevice(RegisterDevice registerDevice) {
    // Sends no domain. The toMap values are signed and the same object is sent as the body.
    return signedRequest(registerDevice.toMap(), "/api/v5.0/registerDevice/" + appInfo.apiPathSuffix)
        .flatMap(secureParams -> registerDeviceCall(registerDevice, secureParams));
  }
}
