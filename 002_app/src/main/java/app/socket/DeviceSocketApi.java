/*
 * Defines the device's socket contract: listener registration, room membership, pairing and
 * disconnection, config updates, and request calls whose replies arrive as RxJava Singles of JSON.
 */
package app.socket;

import io.reactivex.Single;

import com.melrizo.player.vo.DeviceConfig;
import com.melrizo.player.vo.DeviceInfo;
import com.melrizo.player.vo.UpdateDeviceFeature;

import org.json.JSONArray;
import org.json.JSONObject;

public interface DeviceSocketApi {
  void addListener(SocketListener listener);

  void joinRoom(String type, String id);

  void leaveRoom(String id);

  void removeListener(SocketListener listener);

  void pairDevice(String uuid, String deviceUuid);

  void disconnect(String uuid);

  boolean isConnected();

  void updateConfig(DeviceConfig deviceConfig);

  /**
   * Each Single emits one reply or an error. The shown client fails it when the socket is offline
   * or when no acknowledgement arrives within its emit timeout.
   */
  Single<JSONObject> getDeviceByUuid(String date, String lastUpdatedDate);

  Single<JSONObject> unpairDevice();

  Single<JSONObject> updateDeviceInfo(DeviceInfo info);

  Single<JSONObject> updateDeviceFeature(UpdateDeviceFeature feature);

  Single<JSONObject> rotateScreen(String orientation);

  Single<JSONObject> updateHeartbeat(boolean hdmiActive);

  Single<JSONArray> findScheduleItemsByIdAndDate(String id, String date);

  Single<JSONObject> findAssetById(String assetId);
}
