/*
 * Builds the real REST and socket stack by hand against a StandIn server that reads device u1 from
 * a temporary data folder, and routes getDeviceByUuid through RequestProxy. The StandIn's log is
 * the evidence: its lines show socket connects, room joins, requests over the socket and plain
 * HTTP GETs. The server is closed and started again on the same port to make the socket drop, and
 * to turn its socket side off and on.
 */
package app.socket;

import static com.melrizo.player.StandIn.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import app.device.AppPreferences;
import app.network.BackgroundMusicService;
import app.network.DeviceRepositoryImpl;
import app.network.DeviceService;
import app.network.ServerConfigManager;
import app.update.AppUpdater;

import com.melrizo.player.StandIn;
import com.melrizo.player.data.RequestProxy;
import com.melrizo.player.data.remote.RestDataDomain;
import com.melrizo.player.util.AppInfo;
import com.melrizo.player.util.Credentials;
import com.melrizo.player.vo.DeviceConfig;
import com.melrizo.player.vo.WSServer;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import retrofit2.Retrofit;

/**
 * J8 against the Node stand-in: the socket connects with the device's auth and joins its room, a
 * request is answered over the socket, with the socket side off it goes over REST, and a dropped
 * connection comes back by itself (backoff 1-5 s) and rejoins the room.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceSocketClientTest {
  @Rule public TemporaryFolder tmp = new TemporaryFolder();
  private StandIn server;

  @Test
  public void connectsAsksOverTheSocketFallsBackToRestAndReconnects() throws Exception {
    File data = tmp.newFolder();
    new File(data, "devices").mkdir();
    // The record file is named by UUID u1 and holds _id d1, the value every lookup must return.
    Files.writeString(new File(data, "devices/u1.json").toPath(), "{\"_id\":\"d1\",\"UUID\":\"u1\",\"accountId\":\"a\"}");
    // Port 0 lets the server choose a port, which is read back later from server.port so restarts
    // reuse it.
    server = new StandIn(data, 0, true);
    try {
      Context context = RuntimeEnvironment.getApplication();
      // commit writes at once, so the credentials are stored before AppInfo and the socket are
      // built.
      context.getSharedPreferences("credentials", Context.MODE_PRIVATE).edit()
          .putString("aclqlhVqeLnUcgI3", "key-1").putString("secretAccessKeyApiV5", "secret-1").commit();
      AppInfo appInfo = new AppInfo(new Credentials());
      AppPreferences prefs = new AppPreferences(context);
      AppUpdater updater = new AppUpdater(context);
      Retrofit retrofit = RestDataDomain.createRetrofit(server.url());
      RestDataDomain rest = new RestDataDomain(new DeviceRepositoryImpl(appInfo, retrofit.create(DeviceService.class),
          retrofit.create(BackgroundMusicService.class), prefs), server::url);
      DeviceSocketClient socket = new DeviceSocketClient(appInfo, AndroidSchedulers::mainThread,
          new ServerSelector(prefs, updater, new ServerConfigManager(prefs, updater)));
      DeviceConfig config = new DeviceConfig();
      // The socket's only server is this StandIn, at path /ws.
      config.wsServers = Collections.singletonList(new WSServer(server.url(), "/ws", 1));
      socket.updateConfig(config);
      RequestProxy proxy = new RequestProxy(context, rest, socket);

      // Pairing and joining are requested before any connection exists; the wait below covers
      // connecting.
      socket.pairDevice("u1", "u1");
      socket.joinRoom("device", "u1");
      await(20, () -> server.log().contains("socket u1 joins device/u1"));
      assertTrue(socket.isConnected());
      assertTrue(server.log().contains("socket connect u1"));
      assertEquals("d1", proxy.getDeviceByUuid("u1", "2024-01-01", null).blockingGet().data._id);
      // Answered over the socket: the log names the restapi call, not a GET.
      await(5, () -> server.log().contains("socket restapi[getDeviceByUUIDAndDate] u1"));

      int port = server.port;
      server.close();
      await(5, () -> !socket.isConnected());
      // The new server has its socket side off, so the same lookup must go over REST.
      server = new StandIn(data, port, false);
      assertEquals("d1", proxy.getDeviceByUuid("u1", "2024-01-01", null).blockingGet().data._id);
      await(5, () -> server.log().contains("GET /api/v5.0/getDeviceByUUID/u1"));

      server.close();
      // With the socket side back on, the client reconnects and rejoins device/u1 without being
      // asked again.
      server = new StandIn(data, port, true);
      await(20, () -> server.log().contains("socket u1 joins device/u1"));
      assertTrue(socket.isConnected());
    } finally {
      // server holds whichever of the three instances is current, and that one is closed.
      server.close();
    }
  }
}
