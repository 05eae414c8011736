/*
 * Wires a RequestProxy by hand from a signed REST data domain and a device socket client, with
 * both REST paths pointed at a local MockWebServer. Each call comes after one queued response, and
 * takeRequest then reads back the path and body the proxy sent, so the test sees exactly what left
 * the proxy.
 */
package com.melrizo.player.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import app.device.AppPreferences;
import app.network.BackgroundMusicService;
import app.network.DeviceRepositoryImpl;
import app.network.DeviceService;
import app.network.ServerConfigManager;
import app.socket.DeviceSocketClient;
import app.socket.ServerSelector;
import app.update.AppUpdater;

import com.melrizo.player.data.remote.RestDataDomain;
import com.melrizo.player.util.AppInfo;
import com.melrizo.player.util.Credentials;
import com.melrizo.player.vo.DeviceRest;
import com.melrizo.player.vo.UpdateDeviceFeature;

import io.reactivex.schedulers.Schedulers;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import retrofit2.Retrofit;

/**
 * RequestProxy over a socket client that was never connected: its requests fail at once and the
 * calls go to the REST server.
 */
@RunWith(RobolectricTestRunner.class)
public class RequestProxyTest {
  /**
   * A fresh server for each test: it is started in start and shut down in stop.
   */
  private MockWebServer server;

  @Before
  public void start() throws Exception {
    server = new MockWebServer();
    server.start();
  }

  @After
  public void stop() throws Exception {
    server.shutdown();
  }

  @Test
  public void requestsGoToRestWhenTheSocketIsNotConnected() throws Exception {
    Context context = RuntimeEnvironment.getApplication();
    // The API v5 key pair goes into the "credentials" preferences before AppInfo and Credentials
    // are built.
    context.getSharedPreferences("credentials", Context.MODE_PRIVATE).edit()
        .putString("aclqlhVqeLnUcgI3", "key-1").putString("secretAccessKeyApiV5", "secret-1").commit();
    AppInfo appInfo = new AppInfo(new Credentials());
    AppPreferences prefs = new AppPreferences(context);
    AppUpdater updater = new AppUpdater(context);
    Retrofit retrofit = RestDataDomain.createRetrofit(server.url("/").toString());
    RestDataDomain rest = new RestDataDomain(
        new DeviceRepositoryImpl(appInfo, retrofit.create(DeviceService.class),
            retrofit.create(BackgroundMusicService.class), prefs),
        () -> server.url("/").toString());
    // The trampoline scheduler runs the client's work on the calling thread; the client is never
    // connected here.
    DeviceSocketClient socket = new DeviceSocketClient(appInfo, Schedulers::trampoline,
        new ServerSelector(prefs, updater, new ServerConfigManager(prefs, updater)));
    RequestProxy proxy = new RequestProxy(context, rest, socket);

    // The body parsed into DeviceRest gives the pairing code checked next; blockingGet waits for
    // that answer.
    server.enqueue(new MockResponse().setBody("{\"_id\":\"d1\",\"UUID\":\"u1\",\"pairingCode\":\"123456\"}"));
    DeviceRest registered = proxy.registerDevice("u1", false).blockingGet();
    assertEquals("123456", registered.pairingCode);
    RecordedRequest request = server.takeRequest();
    assertEquals("/api/v5.0/registerDevice", request.getRequestUrl().encodedPath());
    // The UUID passed to registerDevice appears in the JSON request body.
    assertTrue(request.getBody().readUtf8().contains("\"UUID\":\"u1\""));

    server.enqueue(new MockResponse().setBody("{\"_id\":\"d1\",\"feature\":{\"isDisableAutoUpdate\":true}}"));
    UpdateDeviceFeature feature = new UpdateDeviceFeature();
    feature.isDisableAutoUpdate = true;
    // The socket is still unconnected at the moment of the call, so the REST route is the one
    // taken.
    assertFalse(socket.isConnected());
    assertEquals("d1", proxy.updateFeature("u1", feature).blockingGet()._id);
    request = server.takeRequest();
    assertEquals("/api/v5.0/updateDeviceFeature/u1", request.getRequestUrl().encodedPath());
    // The body holds only the feature object's serialized fields; the UUID travels in the path
    // instead.
    assertEquals("{\"isDisableAutoUpdate\":true}", request.getBody().readUtf8());
  }
}
