/*
 * Declares the device REST calls as RxJava Singles, each ending with one parsed response object or
 * an error. Every call except autoPair, fetchBackgroundMusicAsset and registerDevice takes the
 * server domain first; those three carry no domain, so the implementation picks their server.
 * Device ids and UUIDs are passed as plain strings.
 */
package app.network;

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

import io.reactivex.Single;

import java.util.List;

/**
 * The device REST calls (DeviceRepositoryImpl). domain is the server the call goes to.
 */
public interface DeviceRepository {
  Single<DeviceRest> autoPair(AutoPairData autoPair);

  /**
   * The date is passed as a string, in whatever form the server expects.
   */
  Single<List<ScheduleItem>> findScheduleItems(String domain, String deviceId, String date);

  Single<Assets> fetchAssets(String domain, String deviceId);

  Single<DeviceRest> rotateScreen(String domain, String uuid, String orientationDegree);

  Single<List<DeviceConfig>> fetchAppConfigsFor(String domain);

  Single<DeviceRest> unpairDevice(String domain, String id);

  Single<DeviceRest> provisionDevice(String domain, String id, ProvisioningCfg cfg);

  Single<EsperDeviceRes> updateEsperMeta(String domain, String id, EsperInfo info);

  Single<Playlists> fetchPlaylists(String domain, String id);

  Single<BackgroundMusicAsset> fetchBackgroundMusicAsset(String assetId);

  /**
   * Each heartbeat carries the HDMI state and the caller's last update stamp; the reply comes back
   * as a HeartBeatRes.
   */
  Single<HeartBeatRes> updateHeartBeat(String domain, String uuid, boolean hdmiActive, String updatedDate);

  /**
   * Needs both the device id and eeId, plus the last update date the caller holds.
   */
  Single<DeviceRestV5> getDeviceByUuid(String domain, String deviceId, String eeId, String lastUpdatedDate);

  Single<DeviceRest> updateDeviceFeature(String domain, String deviceId, UpdateDeviceFeature updateFeature);

  Single<DeviceRest> updateDeviceInfo(String domain, String deviceId, DeviceInfo deviceInfo);

  Single<DeviceRest> registerDevice(RegisterDevice registerDevice);
}
