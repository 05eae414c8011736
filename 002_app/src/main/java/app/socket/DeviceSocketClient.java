package app.socket;

import M5.r_2;
import M5.s_2;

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

import io.socket.client.IO;
import io.socket.client.Socket;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import l4.d_2;

import lombok.SneakyThrows;

import org.json.JSONException;

/**
 * Socket client for one paired device: connects, keeps room membership, retries with backoff and
 * dispatches server events to listeners.
 */
public class DeviceSocketClient implements DeviceSocketApi {
  private final BackoffPolicy backoff;
  private final int maxRetries = Integer.MAX_VALUE;
  private final int connectTimeoutMs = 30 * 1000;
  private final AppInfo appInfo;
  private final SchedulerProvider scheduler;
  private final Map<String, String> joinedRooms = new HashMap<>();
  private final List<SocketListener> listeners = new ArrayList<>();
  private final d_2 gson = new d_2();
  private Socket socket;
  private boolean reconnectScheduled;
  private P5.b_2 reconnectSubscription;
  private int emitTimeoutMs = 10 * 1000;
  private WSServer wsServer;
  private String pairedUuid;
  private String activeUuid;
  private final ServerSelector serverSelector;

  public DeviceSocketClient(AppInfo appInfo, SchedulerProvider scheduler, ServerSelector serverSelector) {
    // Reconnect delays range from 1 to 5 seconds, with up to 50% random jitter.
    backoff = new BackoffPolicy().setMinDelay(1000).setMaxDelay(5000).setJitter(0.5);
    this.appInfo = appInfo;
    this.scheduler = scheduler;
    this.serverSelector = serverSelector;
  }

  @Override
  public boolean isConnected() {
    return socket != null && socket.z();
  }

  @Override
  public void updateConfig(DeviceConfig config) {
    serverSelector.updateConfig(config);
    int timeout = config.socketTimeout;
    // Zero or negative config values keep the current emit timeout; the value is seconds, e.g. 15
    // becomes 15000 ms.
    if (timeout > 0) {
      emitTimeoutMs = timeout * 1000;
    }
  }
  @Override
  public r_2 getDeviceByUuid(String date, String lastUpdatedDate) {
    H7.b_2 obj = new H7.b_2();
    try {
      obj.z("date", date);
      obj.z("lastUpdatedDate", lastUpdatedDate);
    } catch (JSONException e) {
      return r_2.n(e);
    }
    return request("restapi[getDeviceByUUIDAndDate]", obj).t(objects -> extractObject((Object[]) objects));
  }
  @Override
  public r_2 unpairDevice() {
    return request("restapi[unpairDevice]", null).t(objects -> extractObject((Object[]) objects));
  }
  @Override
  public r_2 updateDeviceInfo(DeviceInfo data) {
    try {
      return request("restapi[updateDeviceInfo]", data.toJSONObject()).t(objects -> extractObject((Object[]) objects));
    } catch (JSONException e) {
      return r_2.n(e);
    }
  }

  @Override
  public void addListener(SocketListener listener) {
    if (!listeners.contains(listener)) {
      listeners.add(listener);
    }
  }
  @Override
  public r_2 updateDeviceFeature(UpdateDeviceFeature feature) {
    try {
      return request("restapi[updateDeviceFeature]", feature.toJSONObject()).t(objects -> extractObject((Object[]) objects));
    } catch (JSONException e) {
      return r_2.n(e);
    }
  }

  @Override
  public void pairDevice(String uuid, String socketData) {
    pairedUuid = uuid;
    // An already open socket is kept; only the stored uuid changes.
    if (isConnected()) {
      return;
    }
    resetConnection();
    connect(socketData);
  }

  @Override
  public void disconnect(String uuid) {
    // Only the currently paired uuid may tear the connection down; other uuids are ignored.
    if (!uuid.equals(pairedUuid)) {
      return;
    }

    pairedUuid = null;
    activeUuid = null;
    resetConnection();
    closeSocket();
  }
  @Override
  public r_2 updateHeartbeat(boolean hdmiActive) {
    H7.b_2 obj = new H7.b_2();
    try {
      obj.z("hdmiActive", hdmiActive ? "Y" : "N");
    } catch (JSONException e) {
      return r_2.n(e);
    }
    return request("restapi[updateHeartBeat]", obj).t(objects -> extractObject((Object[]) objects));
  }

  @Override
  public void removeListener(SocketListener listener) {
    listeners.remove(listener);
  }
  @Override
  public r_2 rotateScreen(String orientation) {
    H7.b_2 obj = new H7.b_2();
    try {
      obj.z("orientation", orientation);
    } catch (JSONException e) {
      return r_2.n(e);
    }
    return request("restapi[rotateScreen]", obj).t(objects -> extractObject((Object[]) objects));
  }
  @Override
  public void joinRoom(String type, String id) {
    // Rooms are recorded even while offline so rejoinRooms can restore them after the next
    // connect.
    joinedRooms.put(id, type);
    if (socket == null || !socket.z()) {
      return;
    }
    socket.emit("restapi[join]", type + "/" + id);
  }
  @Override
  public r_2 findAssetById(String assetId) {
    H7.b_2 obj = new H7.b_2();
    try {
      obj.z("_id", assetId);
    } catch (JSONException e) {
      return r_2.n(e);
    }
    return request("restapi[findAssetById]", obj).t(objects -> extractObject((Object[]) objects));
  }

  @Override
  public void leaveRoom(String id) {
    // Unknown ids are ignored, so no leave event is emitted for a room never joined.
    if (!joinedRooms.containsKey(id)) {
      return;
    }
    String type = joinedRooms.get(id);
    joinedRooms.remove(id);
    if (socket != null && socket.z()) {
      socket.emit("restapi[leave]", type + "/" + id);
    }
  }
  @Override
  public r_2 findScheduleItemsByIdAndDate(String id, String date) {
    H7.b_2 obj = new H7.b_2();
    try {
      obj.z("_id", id);
      obj.z("date", date);
    } catch (JSONException e) {
      return r_2.n(e);
    }
    return request("restapi[findScheduleItemsByIdAndDate]", obj).t(objects -> extractArray((Object[]) objects));
  }

  private void closeSocket() {
    if (socket != null) {
      socket.B();
      ((n6.a_2) socket).b();
      socket = null;
    }
  }

  @SneakyThrows
  private H7.b_2 extractObject(Object... args) {
    // An array reply is accepted by taking its first element as the object.
    if (args[0] instanceof H7.b_2) {
      return (H7.b_2) args[0];
    } else if (args[0] instanceof H7.a_2) {
      return ((H7.a_2) args[0]).d(0);
    } else {
      throw new JSONException("Data invalid");
    }
  }

  @SneakyThrows
  private H7.a_2 extractArray(Object... args) {
    if (args[0] instanceof H7.a_2) {
      return (H7.a_2) args[0];
    } else {
      throw new JSONException("Data invalid");
    }
  }

  private r_2 request(final String event, final H7.b_2 data) {
    return r_2.e(emitter -> emitWithAck(event, data, emitter));
  }

  /**
   * Signing failure is only logged; the params then carry the UUID alone.
   */
  private Map buildAuthParams(String uuid) {
    Map params = new HashMap();
    params.put("UUID", uuid);
    try {
      Map properties = new HashMap();
      properties.put("Name", "REST_API_WS/" + appInfo.clientName);
      properties.put("UUID", uuid);
      ApiSecure apiSecure = SignatureUtil.sign(appInfo.apiKey, appInfo.apiSecret, properties);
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
      // Any previous socket is closed first so two sockets never coexist.
      closeSocket();
      WSServer server = serverSelector.selectServer();
      // With no server available nothing is stored and no connection is attempted.
      if (server == null) {
        return;
      }
      wsServer = server;
      activeUuid = uuid;
      IO.Options options = IO.Options.builder()
          .i(wsServer.wsPath)
          .u(new String[]{"websocket"})
          .c(buildAuthParams(activeUuid))
          .n(false)
          .t(connectTimeoutMs)
          .a();
      socket = IO.socket(wsServer.url, options);
      ((n6.a_2) socket).e("connect", objects -> onConnectEvent(objects));
      ((n6.a_2) socket).e("connect_error", objects -> onConnectError(objects));
      ((n6.a_2) socket).e("disconnect", objects -> onDisconnectEvent(objects));
      ((n6.a_2) socket).e("restapi[deviceChange]", objects -> onDeviceChangeEvent(objects));
      ((n6.a_2) socket).e("restapi[assetChange]", objects -> onAssetEvent(objects));
      ((n6.a_2) socket).e("restapi[commandExecution]", objects -> onCommandEvent(objects));
      socket.y();
      // The attempt is counted only after connecting has started, so failures earlier are not
      // recorded against the server.
      serverSelector.recordAttempt(wsServer.url);
    } catch (Exception e) {
      FirebaseCrashlytics.getInstance().recordException(e);
      e.printStackTrace();
    }
  }

  private void emitWithAck(String event, H7.b_2 data, s_2 emitter) {
    // Requests fail immediately when offline instead of waiting for the ack timeout.
    if (socket == null || !socket.z()) {
      emitter.onError(new Exception("Socket isn't connected"));
      return;
    }
    m6.b_2 ack = new EmitAckCallback(this, emitTimeoutMs, event, emitter);
    if (data != null) {
      socket.emit(event, new Object[]{data, ack});
    } else {
      socket.emit(event, new Object[]{ack});
    }
  }

  private void onConnectEvent(Object[] args) {
    // Socket callbacks are reposted through StoragePaths.post so handlers run there and not on the
    // socket's own thread.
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

  private void replyWithValue(m6.a_2 ack, String uuid, String value) {
    replyWith(ack, uuid, value);
  }

  private void replyWithBoolean(m6.a_2 ack, String uuid, Boolean value) {
    // A null Boolean from a listener would throw on unboxing.
    replyWith(ack, uuid, value ? CommandExecution.RESPONSE_OK : CommandExecution.RESPONSE_ERROR);
  }

  private void onReconnectTimer(Long tick) {
    // The flag guards against a timer firing after resetConnection has cleared it.
    if (reconnectScheduled) {
      reconnectScheduled = false;
      // No reconnect after disconnect cleared the uuid or when already connected.
      if (activeUuid != null && !isConnected()) {
        connect(activeUuid);
      }
    }
  }

  private void processAssetChange(Object... args) {
    // Events after disconnect(uuid) are dropped because activeUuid is then null.
    if (activeUuid == null) {
      return;
    }
    try {
      H7.b_2 json = extractObject(args);
      String assetId = json.v("_id");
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
      // Only messages carrying an ack callback as a second argument are handled; others are
      // ignored.
      if (args.length > 1) { // restapi[commandExecution]
        H7.b_2 json = (H7.b_2) args[0];
        m6.a_2 ack = (m6.a_2) args[1];
        H7.a_2 commands = json.r("cmds");
        if (commands != null) {
          for (int i = 0; i < commands.i(); i++) {
            H7.b_2 item = commands.m(i);
            CommandExecution exc = gson.h(item.toString(), CommandExecution.class);
            if (CommandExecution.TYPE_REFRESH_APP.equals(exc.commandType)) {
              handleRefreshApp(activeUuid, ack);
            } else if (CommandExecution.TYPE_GET_STORAGE.equals(exc.commandType)) {
              replyStorageStat(activeUuid, ack);
            } else if (CommandExecution.TYPE_RS232.equals(exc.commandType)) {
              handleRs232(activeUuid, ack, exc.value);
            } else if (CommandExecution.TYPE_HDMI_CEC.equals(exc.commandType)) {
              handleHdmiCec(activeUuid, ack, exc.command);
            } else {
              // Unknown command types are still acknowledged, with an error response.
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
    for (Object obj : args) {
      boolean isError = obj instanceof Throwable;
    }
    // Failure is reported for the server from the most recent connect call.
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
    // A successful connect clears any pending retry and restores backoff to its first delay.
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

  private void replyStorageStat(String uuid, m6.a_2 ack) {
    H7.b_2 obj = new H7.b_2();
    try {
      StorageStat cardStorage = StoragePaths.getStorageStat();
      long used = 0;
      long available = 0;
      if (cardStorage != null) {
        used = cardStorage.used;
        available = cardStorage.available;
      }
      obj.z("UUID", uuid);
      obj.z("value", String.valueOf(used));
      obj.z("free_value", String.valueOf(available));
    } catch (Exception e) {
      e.printStackTrace();
    }
    // The ack is always sent, with zero usage if no storage stats exist or with partial fields if
    // building failed.
    ack.a(obj);
  }

  private void handleRefreshApp(String uuid, m6.a_2 ack) {
    for (SocketListener listener : listeners) {
      // The first listener that accepts the refresh ends the loop; if none accepts, no reply is
      // sent.
      if (listener.onRefreshApp((String value) -> replyWithValue(ack, uuid, value))) {
        break;
      }
    }
  }

  private void handleHdmiCec(String uuid, m6.a_2 ack, String command) {
    boolean on;
    if (CommandExecution.HDMI_CEC_ON.equals(command)
        || CommandExecution.HDMI_CEC_OFF.equals(command)) {
      for (SocketListener listener : listeners) {
        // Each listener tried sends its own OK reply, so several acks may go out before one
        // returns true.
        on = listener.onHdmiCecChanged(CommandExecution.HDMI_CEC_ON.equals(command));
        replyWith(ack, uuid, CommandExecution.RESPONSE_OK);
        if (on) {
          break;
        }
      }
    } else {
      replyWith(ack, uuid, CommandExecution.RESPONSE_ERROR);
    }
  }

  private void handleRs232(String uuid, m6.a_2 ack, String value) {
    try {
      H7.b_2 json = new H7.b_2(value);
      CommandExecutionRs232 exc = gson.h(json.toString(), CommandExecutionRs232.class);
      // Missing port or empty data is answered with an error before any listener is asked.
      if (exc.externalCom == null || exc.data == null || exc.data.isEmpty()) {
        replyWith(ack, uuid, CommandExecution.RESPONSE_ERROR);
        return;
      }
      for (SocketListener listener : listeners) {
        if (listener.onRs232Command(exc.externalCom, exc.data, (Boolean ok) -> replyWithBoolean(ack, uuid, ok))) {
          break;
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void scheduleReconnect() {
    // With maxRetries at Integer.MAX_VALUE this only triggers after an extremely long run of
    // failed attempts.
    if (backoff.getAttempts() >= maxRetries) {
      backoff.reset();
      return;
    }
    // At most one reconnect timer is pending at a time.
    if (reconnectScheduled) {
      return;
    }
    long delay = backoff.nextDelay();
    reconnectScheduled = true;
    reconnectSubscription =
        r_2.I(delay, TimeUnit.MILLISECONDS).v(scheduler.getScheduler()).C(
            tick -> onReconnectTimer((Long) tick));
  }

  private void rejoinRooms() {
    List<String> rooms = new ArrayList<>();
    for (Map.Entry<String, String> entry : joinedRooms.entrySet()) {
      rooms.add(entry.getValue() + "/" + entry.getKey());
    }
    if (!rooms.isEmpty()) {
      // All rooms are rejoined with a single emit of a list of "type/id" strings.
      socket.emit("restapi[join]", rooms);
    }
  }

  private void resetConnection() {
    reconnectScheduled = false;
    if (reconnectSubscription != null) {
      // Disposes the pending reconnect timer so it cannot fire after a connect or disconnect.
      reconnectSubscription.h();
      reconnectSubscription = null;
    }
    backoff.reset();
  }

  private void replyWith(m6.a_2 ack, String uuid, String value) {
    H7.b_2 obj = new H7.b_2();
    try {
      obj.z("UUID", uuid);
      obj.z("value", value);
      ack.a(obj);
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }
}
