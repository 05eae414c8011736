package app.socket;

import M5.r_2;

import com.melrizo.player.vo.DeviceConfig;
import com.melrizo.player.vo.DeviceInfo;
import com.melrizo.player.vo.UpdateDeviceFeature;

/**
 * Device operations carried over the socket; methods returning a stream complete with the server's
 * reply or fail on timeout or disconnection.
 */
public interface DeviceSocketApi {
  void addListener(SocketListener listener);

  void joinRoom(String type, String id);

  void leaveRoom(String id);

  void removeListener(SocketListener listener);

  void pairDevice(String uuid, String deviceUuid);

  void disconnect(String uuid);

  boolean isConnected();

  void updateConfig(DeviceConfig deviceConfig);

  r_2 getDeviceByUuid(String date, String lastUpdatedDate);

  r_2 unpairDevice();

  r_2 updateDeviceInfo(DeviceInfo info);

  r_2 updateDeviceFeature(UpdateDeviceFeature feature);

  r_2 rotateScreen(String orientation);

  r_2 updateHeartbeat(boolean hdmiActive);

  r_2 findScheduleItemsByIdAndDate(String id, String date);

  r_2 findAssetById(String assetId);
}
