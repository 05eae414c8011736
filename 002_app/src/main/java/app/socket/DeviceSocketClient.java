/*
 * Keeps one Socket.IO connection open for a paired device, retries it through its own backoff
 * timer, and turns request methods into RxJava Singles that acknowledgements resolve. pairDevice
 * starts the connection and disconnect(uuid) ends it. Every incoming-event handler returns early
 * when activeUuid is null, so nothing is dispatched after a disconnect. Each socket callback is
 * reposted through StoragePaths.post before it touches the rooms, listeners or reconnect flags.
 * ServerSelector picks the server and receives the attempt, success and failure counts. For
 * refresh, RS-232 and HDMI-CEC commands, the first listener that returns true claims the command,
 * and replies go back through the acknowledgement.
 */
package app.socket;

import android.text.TextUtils;

import app.schedulers.SchedulerProvider;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.melrizo.player.util.AppInfo;
import com.melrizo.player.util.SignatureUtil;
import com.melrizo.player.util.StoragePaths;
import com.melrizo.player.vo.ApiSecure;
import com.melrizo.player.vo.CommandExecution;
import com.melrizo.player.vo.CommandExecutionRs232;
import com.melrizo.player.vo.DeviceConfig;
import com.melrizo.player.vo.DeviceInfo;
import com.melrizo.player.vo.StorageStat;
import com.melrizo.player.vo.UpdateDeviceFeature;
import com.melrizo.player.vo.WSServer;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.disposables.Disposable;
import io.socket.client.Ack;
import io.socket.client.AckWithTimeout;
import io.socket.client.IO;
import io.socket.client.Socket;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import com.google.gson.Gson;

import lombok.SneakyThrows;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceSocketClient implements DeviceSocketApi {
  private final BackoffPolicy backoff;
  /**
   * At this limit, the reset branch in scheduleReconnect is reached only after Integer.MAX_VALUE
   * delays without a successful connect.
   */
  private final int maxRetries = Integer.MAX_VALUE;
  /**
   * This value is the connect timeout handed to the Socket.IO options. Reconnection after a
   * failure is driven by backoff, not by the library.
   */
  private final int connectTimeoutMs = 30 * 1000;
  private final AppInfo appInfo;
  private final SchedulerProvider scheduler;
  /**
   * Maps room id to room type. Entries survive disconnects so that rejoinRooms can send each one
   * as "type/id" on the next connect.
   */
  private final Map<String, String> joinedRooms = new HashMap<>();
  private final List<SocketListener> listeners = new ArrayList<>();
  private final Gson gson = new Gson();
  private Socket socket;
  /**
   * This flag ensures at most one reconnect timer is pending. onReconnectTimer and resetConnection
   * clear it.
   */
  private boolean reconnectScheduled;
  private Disposable reconnectSubscription;
  /**
   * This is the acknowledgement timeout applied to each request. updateConfig replaces it with
   * socketTimeout seconds, so 15 becomes 15000 ms.
   */
  private int emitTimeoutMs = 10 * 1000;
  private WSServer wsServer;
  private String pairedUuid;
  /**
   * activeUuid is the uuid sent for authentication, and a non-null value means the client should
   * stay connected. pairedUuid only gates disconnect.
   */
  private String activeUuid;
  private final ServerSelector serverSelector;

  public DeviceSocketClient(AppInfo appInfo, SchedulerProvider scheduler, ServerSelector serverSelector) {
    // At attempt 0 the base is 1000, and jitter of up to ±500 is clamped to 1000..1500 ms. At
    // attempt 3 the base is 8000, so every result is clamped to 5000.
    backoff = new BackoffPolicy().setMinDelay(1000).setMaxDelay(5000).setJitter(0.5);
    this.appInfo = appInfo;
    this.scheduler = scheduler;
    this.serverSelector = serverSelector;
  }

  @Override
  public boolean isConnected() {
    return socket != null && socket.connected();
  }

  @Override
  public void updateConfig(DeviceConfig config) {
    serverSelector.updateConfig(config);
    int timeout = config.socketTimeout;
    // A zero or negative socketTimeout keeps the previous emit timeout.
    if (timeout > 0) {
      emitTimeoutMs = timeout * 1000;
    }
  }
  @Override
  public Single<JSONObject> getDeviceByUuid(String date, String lastUpdatedDate) {
    JSONObject params = new JSONObject();
    try {
      params.put("date", date);
      params.put("lastUpdatedDate", lastUpdatedDate);
    } catch (JSONException e) {
      return Single.error(e);
    }
    // extractObject takes the first element when the server answers with an array. Any other
    // payload fails the Single.
    return request("restapi[getDeviceByUUIDAndDate]", params).map(objects -> extractObject(objects));
  }
  @Override
  public Single<JSONObject> unpairDevice() {
    return request("restapi[unpairDevice]", null).map(objects -> extractObject(objects));
  }
  @Override
  public Single<JSONObject> updateDeviceInfo(DeviceInfo data) {
    try {
      return request("restapi[updateDeviceInfo]", data.toJSONObject()).map(objects -> extractObject(objects));
    } catch (JSONException e) {
      return Single.error(e);
    }
  }

  @Override
  public void addListener(SocketListener listener) {
    if (!listeners.contains(listener)) {
      listeners.add(listener);
    }
  }
  @Override
  public Single<JSONObject> updateDeviceFeature(UpdateDeviceFeature feature) {
    try {
      return request("restapi[updateDeviceFeature]", feature.toJSONObject()).map(objects -> extractObject(objects));
    } catch (JSONException e) {
      return Single.error(e);
    }
  }

  @Override
  public void pairDevice(String uuid, String deviceUuid) {
    // The uuid is recorded even when already connected, and in that case no new connection is
    // made. Otherwise any pending timer is cancelled and backoff is reset before connecting with
    // deviceUuid.
    pairedUuid = uuid;
    if (isConnected()) {
      return;
    }
    resetConnection();
    connect(deviceUuid);
  }

  @Override
  public void disconnect(String uuid) {
    // Only the uuid given to pairDevice tears the connection down. uuid must not be null because
    // equals is called on it.
    if (!uuid.equals(pairedUuid)) {
      return;
    }

    pairedUuid = null;
    // Clearing activeUuid before the socket closes turns any disconnect event that still arrives
    // into a no-op in handleDisconnect, so no reconnect gets scheduled.
    activeUuid = null;
    resetConnection();
    closeSocket();
  }
  @Override
  public Single<JSONObject> updateHeartbeat(boolean hdmiActive) {
    JSONObject params = new JSONObject();
    try {
      params.put("hdmiActive", hdmiActive ? "Y" : "N");
    } catch (JSONException e) {
      return Single.error(e);
    }
    return request("restapi[updateHeartBeat]", params).map(objects -> extractObject(objects));
  }

  @Override
  public void removeListener(SocketListener listener) {
    listeners.remove(listener);
  }
  @Override
  public Single<JSONObject> rotateScreen(String orientation) {
    JSONObject params = new JSONObject();
    try {
      params.put("orientation", orientation);
    } catch (JSONException e) {
      return Single.error(e);
    }
    return request("restapi[rotateScreen]", params).map(objects -> extractObject(objects));
  }
  @Override
  public void joinRoom(String type, String id) {
    // The room is recorded before the connection check, so a join made while offline is sent by
    // rejoinRooms on the next connect.
    joinedRooms.put(id, type);
    if (socket == null || !socket.connected()) {
      return;
    }
    socket.emit("restapi[join]", type + "/" + id);
  }
  @Override
  public Single<JSONObject> findAssetById(String assetId) {
    JSONObject params = new JSONObject();
    try {
      params.put("_id", assetId);
    } catch (JSONException e) {
      return Single.error(e);
    }
    return request("restapi[findAssetById]", params).map(objects -> extractObject(objects));
  }

  @Override
  public void leaveRoom(String id) {
    if (!joinedRooms.containsKey(id)) {
      return;
    }
    String type = joinedRooms.get(id);
    // The room is removed even while offline so it won't be rejoined. An unknown id returns early
    // and sends nothing.
    joinedRooms.remove(id);
    if (socket != null && socket.connected()) {
      socket.emit("restapi[leave]", type + "/" + id);
    }
  }
  @Override
  public Single<JSONArray> findScheduleItemsByIdAndDate(String id, String date) {
    JSONObject params = new JSONObject();
    try {
      params.put("_id", id);
      params.put("date", date);
    } catch (JSONException e) {
      return Single.error(e);
    }
    return request("restapi[findScheduleItemsByIdAndDate]", params).map(objects -> extractArray(objects));
  }

  private void closeSocket() {
    if (socket != null) {
      socket.disconnect();
      // off() removes every handler, so the discarded socket can't fire callbacks into this client
      // after it is replaced or closed.
      socket.off();
      socket = null;
    }
  }

  @SneakyThrows
  private JSONObject extractObject(Object... args) {
    if (args[0] instanceof JSONObject) {
      return (JSONObject) args[0];
    } else if (args[0] instanceof JSONArray) {
      return ((JSONArray) args[0]).getJSONObject(0);
    } else {
      throw new JSONException("Data invalid");
    }
  }

  @SneakyThrows
  private JSONArray extractArray(Object... args) {
    if (args[0] instanceof JSONArray) {
      return (JSONArray) args[0];
    } else {
      throw new JSONException("Data invalid");
    }
  }

  private Single<Object[]> request(final String event, final JSONObject data) {
    // Single.create is lazy: nothing is emitted until subscription, and every new subscription
    // emits the event again.
    return Single.create(emitter -> emitWithAck(event, data, emitter));
  }

  /**
   * If signing throws, the auth map carries only UUID. Expires is sent as a string.
   */
  private Map buildAuthParams(String uuid) {
    Map params = new HashMap();
    params.put("UUID", uuid);
    try {
      Map properties = new HashMap();
      properties.put("Name", "REST_API_WS/" + appInfo.apiPathSuffix);
      properties.put("UUID", uuid);
      ApiSecure apiSecure = SignatureUtil.sign(appInfo.apiAccessKey, appInfo.apiSecretKey, properties);
      params.put("Signature", apiSecure.signature);
      params.put("Expires", String.valueOf(apiSecure.expires));
      params.put("AccessKeyId", apiSecure.accessKeyId);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return params;
  }

  private void connect(final String uuid) {
    try {
      closeSocket();
      // With no server the method returns and leaves the old socket closed. Nothing schedules
      // another attempt, because no socket exists to raise events.
      WSServer server = serverSelector.selectServer();
      if (server == null) {
        return;
      }
      wsServer = server;
      activeUuid = uuid;
      // Built-in reconnection is disabled, so scheduleReconnect is the only retry path. Only the
      // websocket transport is allowed.
      IO.Options options = IO.Options.builder()
          .setPath(wsServer.wsPath)
          .setTransports(new String[]{"websocket"})
          .setAuth(buildAuthParams(activeUuid))
          .setReconnection(false)
          .setTimeout(connectTimeoutMs)
          .build();
      socket = IO.socket(wsServer.url, options);
      socket.on("connect", objects -> onConnectEvent(objects));
      socket.on("connect_error", objects -> onConnectError(objects));
      socket.on("disconnect", objects -> onDisconnectEvent(objects));
      socket.on("restapi[deviceChange]", objects -> onDeviceChangeEvent(objects));
      socket.on("restapi[assetChange]", objects -> onAssetEvent(objects));
      socket.on("restapi[commandExecution]", objects -> onCommandEvent(objects));
      socket.connect();
      // The attempt is counted after connect() is called. The outcome is reported later by
      // handleConnect or handleSocketError.
      serverSelector.recordAttempt(wsServer.url);
    } catch (Exception e) {
      FirebaseCrashlytics.getInstance().recordException(e);
      e.printStackTrace();
    }
  }

  private void emitWithAck(String event, JSONObject data, SingleEmitter<Object[]> emitter) {
    // Requests fail immediately while offline, and they are not queued.
    if (socket == null || !socket.connected()) {
      emitter.onError(new Exception("Socket isn't connected"));
      return;
    }
    // The ack is the last emit argument, so the library treats it as the acknowledgement. The
    // timeout is read when the request is sent.
    AckWithTimeout ack = new EmitAckCallback(this, emitTimeoutMs, event, emitter);
    if (data != null) {
      socket.emit(event, new Object[]{data, ack});
    } else {
      socket.emit(event, new Object[]{ack});
    }
  }

  private void onConnectEvent(Object[] args) {
    // Socket events arrive on the library's callback; each is deferred through StoragePaths.post,
    // and the posted runnable does the real handling.
    StoragePaths.post(new Runnable() {
      @Override
      public void run() {
        handleConnect();
      }
    });
  }

  private void dispatchSocketError(Object[] args) {
    handleSocketError(args);
  }

  private void onConnectError(Object[] args) {
    StoragePaths.post(new Runnable() {
      @Override
      public void run() {
        dispatchSocketError(args);
      }
    });
  }

  private void onDisconnectEvent(Object[] args) {
    StoragePaths.post(new Runnable() {
      @Override
      public void run() {
        handleDisconnect();
      }
    });
  }

  private void onDeviceChangeEvent(Object[] args) {
    StoragePaths.post(new Runnable() {
      @Override
      public void run() {
        notifyDeviceChanged();
      }
    });
  }

  private void dispatchAsset(Object[] args) {
    processAssetChange(args);
  }

  private void onAssetEvent(Object[] args) {
    StoragePaths.post(new Runnable() {
      @Override
      public void run() {
        dispatchAsset(args);
      }
    });
  }

  private void dispatchCommand(Object[] args) {
    processCommands(args);
  }

  private void onCommandEvent(Object[] args) {
    StoragePaths.post(new Runnable() {
      @Override
      public void run() {
        dispatchCommand(args);
      }
    });
  }

  private void replyWithValue(Ack ack, String uuid, String value) {
    replyWith(ack, uuid, value);
  }

  private void replyWithBoolean(Ack ack, String uuid, Boolean value) {
    replyWith(ack, uuid, value ? CommandExecution.RESPONSE_OK : CommandExecution.RESPONSE_ERROR);
  }

  private void onReconnectTimer(Long tick) {
    // The flag check ignores a timer that resetConnection has already cancelled. The connection
    // check skips reconnecting when something else has connected.
    if (reconnectScheduled) {
      reconnectScheduled = false;
      if (activeUuid != null && !isConnected()) {
        connect(activeUuid);
      }
    }
  }

  private void processAssetChange(Object... args) {
    if (activeUuid == null) {
      return;
    }
    try {
      JSONObject json = extractObject(args);
      String assetId = json.getString("_id");
      if (!TextUtils.isEmpty(assetId)) {
        for (SocketListener listener : listeners) {
          listener.onAssetChanged(assetId);
        }
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  private void processCommands(Object... args) {
    if (activeUuid == null) {
      return;
    }
    try {
      // Only messages that carry an ack (more than one argument) are handled. Each entry in "cmds"
      // sends its own reply through that same ack.
      if (args.length > 1) { // restapi[commandExecution]
        JSONObject json = (JSONObject) args[0];
        Ack ack = (Ack) args[1];
        JSONArray commands = json.optJSONArray("cmds");
        if (commands != null) {
          for (int i = 0; i < commands.length(); i++) {
            JSONObject item = commands.getJSONObject(i);
            CommandExecution execution = gson.fromJson(item.toString(), CommandExecution.class);
            if (CommandExecution.TYPE_REFRESH_APP.equals(execution.commandType)) {
              handleRefreshApp(activeUuid, ack);
            } else if (CommandExecution.TYPE_GET_STORAGE.equals(execution.commandType)) {
              replyStorageStat(activeUuid, ack);
            } else if (CommandExecution.TYPE_RS232.equals(execution.commandType)) {
              handleRs232(activeUuid, ack, execution.value);
            } else if (CommandExecution.TYPE_HDMI_CEC.equals(execution.commandType)) {
              handleHdmiCec(activeUuid, ack, execution.command);
            } else {
              replyWith(ack, activeUuid, CommandExecution.RESPONSE_ERROR);
            }
          }
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void handleSocketError(Object... args) {
    if (activeUuid == null) {
      return;
    }
    // The reconnect is scheduled before the failure is reported. If a timer is already pending,
    // only the report and the listener notification happen.
    scheduleReconnect();
    if (wsServer != null) {
      serverSelector.reportFailure(wsServer.url);
    }
    for (SocketListener listener : listeners) {
      listener.onDisconnected();
    }
  }

  private void handleConnect() {
    if (activeUuid == null) {
      return;
    }
    // Cancelling the pending timer and resetting backoff means the next outage starts again from
    // the 1000 ms minimum.
    resetConnection();
    rejoinRooms();
    if (wsServer != null) {
      serverSelector.reportSuccess(wsServer.url);
    }
    for (SocketListener listener : listeners) {
      listener.onConnected();
    }
  }

  private void notifyDeviceChanged() {
    if (activeUuid == null) {
      return;
    }
    for (SocketListener listener : listeners) {
      listener.onDeviceChanged();
    }
  }

  private void handleDisconnect() {
    if (activeUuid == null) {
      return;
    }
    scheduleReconnect();
    for (SocketListener listener : listeners) {
      listener.onDisconnected();
    }
  }

  private void replyStorageStat(String uuid, Ack ack) {
    JSONObject reply = new JSONObject();
    try {
      StorageStat cardStorage = StoragePaths.getStorageStat();
      // When no storage stat is available, 0 used and 0 free are reported. Both values are sent as
      // strings.
      long used = 0;
      long available = 0;
      if (cardStorage != null) {
        used = cardStorage.used;
        available = cardStorage.available;
      }
      reply.put("UUID", uuid);
      reply.put("value", String.valueOf(used));
      reply.put("free_value", String.valueOf(available));
    } catch (Exception e) {
      e.printStackTrace();
    }
    // ack.call runs even if filling the reply threw, so the server always gets an answer, possibly
    // with fewer fields.
    ack.call(reply);
  }

  private void handleRefreshApp(String uuid, Ack ack) {
    // If no listener returns true, no reply is sent. A claiming listener replies later through the
    // callback.
    for (SocketListener listener : listeners) {
      if (listener.onRefreshApp((String value) -> replyWithValue(ack, uuid, value))) {
        break;
      }
    }
  }

  private void handleHdmiCec(String uuid, Ack ack, String command) {
    boolean handled = false;
    if (CommandExecution.HDMI_CEC_ON.equals(command)
        || CommandExecution.HDMI_CEC_OFF.equals(command)) {
      for (SocketListener listener : listeners) {
        // The listener receives true for HDMI_CEC_ON and false for HDMI_CEC_OFF. Any other command
        // value gets RESPONSE_ERROR.
        handled = listener.onHdmiCecChanged(CommandExecution.HDMI_CEC_ON.equals(command));
        if (handled) {
          break;
        }
      }
      // One reply: OK when a listener handled the command, else an error.
      replyWith(ack, uuid, handled ? CommandExecution.RESPONSE_OK : CommandExecution.RESPONSE_ERROR);
    } else {
      replyWith(ack, uuid, CommandExecution.RESPONSE_ERROR);
    }
  }

  private void handleRs232(String uuid, Ack ack, String value) {
    try {
      // value holds a JSON string. A parse failure lands in the catch block and is answered with
      // RESPONSE_ERROR.
      JSONObject json = new JSONObject(value);
      CommandExecutionRs232 rs232 = gson.fromJson(json.toString(), CommandExecutionRs232.class);
      // A missing port, or data that is null or empty, is rejected before any listener sees it.
      if (rs232.externalCom == null || rs232.data == null || rs232.data.isEmpty()) {
        replyWith(ack, uuid, CommandExecution.RESPONSE_ERROR);
        return;
      }
      for (SocketListener listener : listeners) {
        // The callback converts the listener's Boolean into RESPONSE_OK or RESPONSE_ERROR. If no
        // listener claims the command, no reply is sent.
        if (listener.onRs232Command(rs232.externalCom, rs232.data, (Boolean ok) -> replyWithBoolean(ack, uuid, ok))) {
          break;
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
      replyWith(ack, uuid, CommandExecution.RESPONSE_ERROR);
    }
  }

  private void scheduleReconnect() {
    // The order is the retry limit, then the pending-timer check, then the delay. Because
    // nextDelay is only called here, attempts count scheduled retries.
    if (backoff.getAttempts() >= maxRetries) {
      backoff.reset();
      return;
    }
    if (reconnectScheduled) {
      return;
    }
    long delay = backoff.nextDelay();
    reconnectScheduled = true;
    // The timer result is observed on the SchedulerProvider's scheduler, and that scheduler runs
    // onReconnectTimer.
    reconnectSubscription =
        Single.timer(delay, TimeUnit.MILLISECONDS).observeOn(scheduler.getScheduler()).subscribe(
            tick -> onReconnectTimer(tick));
  }

  private void rejoinRooms() {
    List<String> rooms = new ArrayList<>();
    for (Map.Entry<String, String> entry : joinedRooms.entrySet()) {
      rooms.add(entry.getValue() + "/" + entry.getKey());
    }
    if (!rooms.isEmpty()) {
      // All rooms go out in one join emit as a list of "type/id" strings, whereas joinRoom sends a
      // single string. socket is non-null here because this runs after a connect event.
      socket.emit("restapi[join]", rooms);
    }
  }

  private void resetConnection() {
    // Both pairDevice and handleConnect call this, so backoff restarts from attempt 0 after any
    // success.
    reconnectScheduled = false;
    if (reconnectSubscription != null) {
      reconnectSubscription.dispose();
      reconnectSubscription = null;
    }
    backoff.reset();
  }

  private void replyWith(Ack ack, String uuid, String value) {
    JSONObject reply = new JSONObject();
    try {
      // The reply has the form {UUID, value}. A JSON failure is only logged, and then the ack is
      // not called.
      reply.put("UUID", uuid);
      reply.put("value", value);
      ack.call(reply);
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }
}
