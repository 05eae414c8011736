/*
 * Drives DeviceService through the Retrofit instance RestDataDomain.createRetrofit makes, with a
 * MockWebServer answering queued JSON in order. Each call is signed with a fixed key pair by sign.
 * assertSigned then matches the recorded request's AccessKeyId, Signature and Expires query
 * parameters against that signature, and the JSON body or path is checked field by field.
 */
package com.melrizo.player.data.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import app.network.DeviceService;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melrizo.player.util.SignatureUtil;
import com.melrizo.player.vo.ApiSecure;
import com.melrizo.player.vo.AutoPairData;
import com.melrizo.player.vo.DeviceRest;
import com.melrizo.player.vo.DeviceRestV5;
import com.melrizo.player.vo.RegisterDevice;

import java.util.HashMap;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * DeviceService as RestDataDomain builds it, against a local server, signed the way the repository
 * signs (its toMap fields plus "Name").
 */
@RunWith(RobolectricTestRunner.class)
public class RestDataDomainTest {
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

  /**
   * Adds "Name" to the caller's map before signing, so the signature covers the request's own
   * fields plus that name; the map is changed in place.
   */
  private static ApiSecure sign(Map<String, String> params, String name) {
    params.put("Name", name);
    return SignatureUtil.sign("key-1", "secret-1", params);
  }

  /**
   * String.valueOf turns the numeric expiry into the text form the query parameter carries, so the
   * two can be compared.
   */
  private static void assertSigned(RecordedRequest request, ApiSecure secure) {
    HttpUrl url = request.getRequestUrl();
    assertEquals("key-1", url.queryParameter("AccessKeyId"));
    assertEquals(secure.signature, url.queryParameter("Signature"));
    assertEquals(String.valueOf(secure.expires), url.queryParameter("Expires"));
    assertTrue(request.getHeader("Content-Type").startsWith("application/json"));
  }

  @Test
  public void registerAndAutoPairPostJsonAndParseDeviceRest() throws Exception {
    DeviceService service = RestDataDomain.createRetrofit(server.url("/").toString()).create(DeviceService.class);
    // Two answers are queued: the first goes to registerDevice and the second to autoPairDevice,
    // in the order the calls are made.
    server.enqueue(new MockResponse().setBody("{\"_id\":\"d1\",\"UUID\":\"u1\",\"pairingCode\":\"123456\",\"secret\":\"s\"}"));
    server.enqueue(new MockResponse().setBody("{\"_id\":\"d1\",\"accountId\":\"acc\",\"cpuid\":\"u1\"}"));

    RegisterDevice register = new RegisterDevice();
    register.UUID = "u1";
    register.secret = "s";
    register.typeBuild = "player";
    // The signature covers register.toMap() plus the Name given here.
    ApiSecure secure = sign(register.toMap(), "/api/v5.0/registerDevice/x");
    DeviceRest rest = service.registerDevice(secure.accessKeyId, secure.signature, secure.expires, register).blockingGet();

    assertEquals("123456", rest.pairingCode);
    // This answer has a pairing code but no account id, and reads as not paired.
    assertFalse(rest.isPaired());
    RecordedRequest request = server.takeRequest();
    assertEquals("POST", request.getMethod());
    assertEquals("/api/v5.0/registerDevice", request.getRequestUrl().encodedPath());
    assertSigned(request, secure);
    JsonObject body = JsonParser.parseString(request.getBody().readUtf8()).getAsJsonObject();
    assertEquals("u1", body.get("UUID").getAsString());
    assertEquals("player", body.get("typeBuild").getAsString());
    // serialNo was never set, so the JSON body omits it instead of sending a null.
    assertFalse(body.has("serialNo"));

    // The pair data carries the UUID as cpuid and the code as pairingCode, as the body checks
    // below show.
    AutoPairData pair = AutoPairData.generate("u1", "654321");
    secure = sign(pair.toMap(), "/api/v5.0/autoPairAndroid/x");
    rest = service.autoPairDevice(secure.accessKeyId, secure.signature, secure.expires, pair).blockingGet();

    // The second answer, which has an account id, reads as paired.
    assertTrue(rest.isPaired());
    assertEquals("u1", rest.cpuid);
    request = server.takeRequest();
    assertEquals("/api/v5.0/autoPairAndroid", request.getRequestUrl().encodedPath());
    assertSigned(request, secure);
    body = JsonParser.parseString(request.getBody().readUtf8()).getAsJsonObject();
    assertEquals("u1", body.get("cpuid").getAsString());
    assertEquals("654321", body.get("pairingCode").getAsString());
  }

  @Test
  public void callWithADomainGoesToThatDomain() throws Exception {
    // The base URL points at a .invalid host, which never resolves, so a request reaching the mock
    // server shows the domain argument replaced the base URL.
    DeviceService service = RestDataDomain.createRetrofit("http://base.invalid/").create(DeviceService.class);
    server.enqueue(new MockResponse().setBody("{\"flag\":true,\"lastUpdatedDate\":\"L2\",\"data\":{\"_id\":\"d1\"}}"));

    Map<String, String> params = new HashMap<>();
    params.put("lastUpdatedDate", "L1");
    params.put("UUID", "u1");
    // lastUpdatedDate and UUID, plus Name, are the signed fields for this lookup.
    ApiSecure secure = sign(params, "/api/v5.0/getDeviceByUUID");
    DeviceRestV5 v5 = service.getDeviceByUuid(server.url("/").toString(), "u1", "2024-05-01",
        secure.accessKeyId, secure.signature, secure.expires, "L1").blockingGet();

    assertNotNull(v5.data);
    // convertToDevice builds the device from the data object, keeping its _id.
    assertEquals("d1", v5.convertToDevice()._id);
    RecordedRequest request = server.takeRequest();
    assertEquals("GET", request.getMethod());
    // The UUID and the date argument become path segments, while lastUpdatedDate rides as a query
    // parameter.
    assertEquals("/api/v5.0/getDeviceByUUID/u1/2024-05-01", request.getRequestUrl().encodedPath());
    assertEquals("L1", request.getRequestUrl().queryParameter("lastUpdatedDate"));
    assertSigned(request, secure);
  }
}
