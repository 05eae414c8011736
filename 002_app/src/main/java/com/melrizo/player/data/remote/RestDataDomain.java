package com.melrizo.player.data.remote;

import app.network.DeviceRepository;
import app.network.JsonHeaderInterceptor;
import app.network.ServerConfigManager;

import com.melrizo.player.App;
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
import com.melrizo.player.vo.UpdateDeviceFeature;

import io.reactivex.Single;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The REST side of RequestProxy: each call goes through the device repository to the domain the
 * server setting gives at the time of the call.
 */
public class RestDataDomain {

  /** Gives the server domain, e.g. ServerConfigManager::getDomain. */
  public interface DomainSource {
    String getDomain();
  }

  private final DeviceRepository repository;
  private final DomainSource domains;

  public RestDataDomain(DeviceRepository repository, DomainSource domains) {
    this.repository = repository;
    this.domains = domains;
  }

  /**
   * Retrofit over OkHttp with JSON headers, Gson and RxJava 2 Singles (failing with a
   * RetrofitException), for DeviceService and
   * BackgroundMusicService. Calls without a domain (autoPair, registerDevice, background music) go
   * to baseUrl; a call given a domain is sent there (the domain is the request's String tag).
   */
  public static Retrofit createRetrofit(String baseUrl) {
    // Application interceptors run in order: the JSON headers go on first, then the domain
    // rewrite.
    OkHttpClient client = new OkHttpClient.Builder()
        .addInterceptor(new JsonHeaderInterceptor())
        .addInterceptor(RestDataDomain::sendToTaggedDomain)
        .build();
    return new Retrofit.Builder()
        .baseUrl(baseUrl)
        .client(client)
        .addConverterFactory(GsonConverterFactory.create())
        .addCallAdapterFactory(RetrofitException.rxCallAdapterFactory())
        .build();
  }

  private static Response sendToTaggedDomain(Interceptor.Chain chain) throws IOException {
    Request request = chain.request();
    String domain = request.tag(String.class);
    // A missing or unparseable domain leaves the request going to baseUrl, and nothing is counted.
    HttpUrl target = domain != null ? HttpUrl.parse(domain) : null;
    if (target == null) {
      return chain.proceed(request);
    }
    // Only the scheme, host and port are taken from the domain; the request keeps its own path and
    // query, so a path in the domain is dropped. port() gives the scheme's default when the domain
    // names none, so a base URL's custom port never leaks through.
    HttpUrl url = request.url().newBuilder()
        .scheme(target.scheme()).host(target.host()).port(target.port()).build();
    // Each outcome is counted for the domain, so the server config picks the one failing least.
    ServerConfigManager servers = App.getInstance().serverConfigManager;
    // The total is counted before sending, so a throwable other than IOException leaves a total
    // without an outcome.
    servers.reportTotal(domain);
    try {
      Response response = chain.proceed(request.newBuilder().url(url).build());
      // Only 5xx counts as a failure. Any lower code, 4xx included, counts as a success of the
      // domain.
      if (response.code() >= 500) servers.reportFailure(domain);
      else servers.reportSuccess(domain);
      return response;
    } catch (IOException e) {
      servers.reportFailure(domain);
      // Rethrown after counting, so Retrofit still sees the failure.
      throw e;
    }
  }

  public Single<DeviceRest> provision(String uuid, ProvisioningCfg cfg) {
    // The domain is read when this method is called, not at subscription. A retried Single keeps
    // the domain it was built with.
    return repository.provisionDevice(domains.getDomain(), uuid, cfg);
  }

  public Single<DeviceRest> register(RegisterDevice registerDevice) {
    return repository.registerDevice(registerDevice);
  }

  public Single<DeviceRest> autoPair(AutoPairData autoPair) {
    return repository.autoPair(autoPair);
  }

  /** The background music playlist of an asset. */
  public Single<BackgroundMusicAsset> getBackgroundMusic(String assetId) {
    return repository.fetchBackgroundMusicAsset(assetId);
  }

  /** Unpairs the device; the answer is the device as the server now keeps it. */
  public Single<DeviceRest> unpairDevice(String uuid) {
    return repository.unpairDevice(domains.getDomain(), uuid);
  }

  public Single<DeviceRest> updateDevice(String uuid, DeviceInfo info) {
    return repository.updateDeviceInfo(domains.getDomain(), uuid, info);
  }

  /** Schedule items of the device for a date. */
  public Single<List<Assets>> getAssetList(String uuid, String date) {
    return repository.findScheduleItems(domains.getDomain(), uuid, date).map(ArrayList::new);
  }

  public Single<Assets> getAsset(String id) {
    return repository.fetchAssets(domains.getDomain(), id);
  }

  public Single<Playlists> getPlaylist(String id) {
    return repository.fetchPlaylists(domains.getDomain(), id);
  }

  /** Sends the heartbeat stamped with the current time (UTC). */
  public Single<HeartBeatRes> heartBeat(String uuid, boolean hdmiActive) {
    // SimpleDateFormat is not thread-safe, so each call makes its own. The stamp is taken when
    // heartBeat is called, so resubscribing the Single sends the same stamp.
    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
    format.setTimeZone(TimeZone.getTimeZone("UTC"));
    return repository.updateHeartBeat(domains.getDomain(), uuid, hdmiActive, format.format(new Date()));
  }

  /** Sets the screen orientation. */
  public Single<DeviceRest> updateOrientation(String uuid, String orientation) {
    return repository.rotateScreen(domains.getDomain(), uuid, orientation);
  }

  /** The device if it changed since lastUpdatedDate (DeviceRestV5.flag). */
  public Single<DeviceRestV5> getDeviceByUuid(String uuid, String date, String lastUpdatedDate) {
    return repository.getDeviceByUuid(domains.getDomain(), uuid, date, lastUpdatedDate);
  }

  public Single<DeviceRest> updateFeature(String uuid, UpdateDeviceFeature feature) {
    return repository.updateDeviceFeature(domains.getDomain(), uuid, feature);
  }

  /** The app configs for this platform. */
  public Single<List<DeviceConfig>> getDeviceConfigs() {
    return repository.fetchAppConfigsFor(domains.getDomain());
  }

  public Single<EsperDeviceRes> updateEsperInfo(String uuid, EsperInfo info) {
    return repository.updateEsperMeta(domains.getDomain(), uuid, info);
  }
}
