/*
 * Declares the Retrofit endpoints for pairing, registration, provisioning, schedules, assets,
 * playlists, app configs, heartbeats and device updates; each returns an RxJava Single. Path
 * arguments fill the braced segments, @Body objects are serialized by the converter the Retrofit
 * instance is built with, and the two @FormUrlEncoded calls send their @Field values as a form
 * body.
 */
package app.network;

import io.reactivex.Single;

import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Tag;

import com.melrizo.player.vo.Assets;
import com.melrizo.player.vo.AutoPairData;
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

import java.util.List;

/**
 * HTTP API definition. Every signed call takes AccessKeyId, Signature and Expires as query
 * parameters, produced by the repository's signing step.
 * The domain argument is a request tag (Retrofit rejects @Url beside a relative path and @Path);
 * RestDataDomain's client sends the call to that domain.
 */
public interface DeviceService {
  @POST("/api/v5.0/autoPairAndroid")
  Single<DeviceRest> autoPairDevice(
          @Query("AccessKeyId") String apiKey,
          @Query("Signature") String signature,
          @Query("Expires") long expires,
          @Body AutoPairData autoPair);

  @FormUrlEncoded
  @POST("/api/v5.0/rotateScreen/{id}")
  Single<DeviceRest> rotateScreen(
          @Tag String domain,
          @Path("id") String id,
          @Query("AccessKeyId") String apiKey,
          @Query("Signature") String signature,
          @Query("Expires") long expires,
          @Field("orientation") String orientationDegree);

  /**
   * Takes no signature parameters. fetchAssets and fetchPlaylists are the only unsigned calls.
   */
  @GET("/api/assets/{id}")
  Single<List<Assets>> fetchAssets(
          @Tag String domain,
          @Path("id") String id);

  /**
   * The time segment receives the date string that the repository passes through unchanged.
   */
  @GET("/api/v5.0/scheduleItems/{id}/{time}")
  Single<List<ScheduleItem>> fetchScheduleItems(
          @Tag String domain,
          @Path("id") String id,
          @Path("time") String time,
          @Query("AccessKeyId") String apiKey,
          @Query("Signature") String signature,
          @Query("Expires") long expires);

  /**
   * Unsigned GET; the repository keeps only the first playlist of the returned list.
   */
  @GET("/api/playlists/{id}")
  Single<List<Playlists>> fetchPlaylists(@Tag String domain, @Path("id") String id);

  /**
   * lastHeartBeat and hdmiActive go in the form body; the repository passes "Y" or "N" for
   * hdmiActive.
   */
  @FormUrlEncoded
  @POST("/api/v5.0/updateHeartBeat/{id}")
  Single<HeartBeatRes> updateHeartBeat(
          @Tag String domain,
          @Path("id") String id,
          @Query("AccessKeyId") String apiKey,
          @Query("Signature") String signature,
          @Query("Expires") long expires,
          @Field("lastHeartBeat") String lastHeartBeat,
          @Field("hdmiActive") String hdmiActive);

  /**
   * The EsperInfo body is serialized by the converter, while the repository signs its toMap values
   * plus UUID.
   */
  @POST("/api/v5.0/updateEsperMeta/{id}")
  Single<EsperDeviceRes> updateEsperMeta(
          @Tag String domain,
          @Path("id") String id,
          @Query("AccessKeyId") String apiKey,
          @Query("Signature") String signature,
          @Query("Expires") long expires,
          @Body EsperInfo info);

  /**
   * A POST with neither a body nor form fields; all data is in the path and query.
   */
  @POST("/api/v5.0/unpairDevice/{id}")
  Single<DeviceRest> unpairDevice(
          @Tag String domain,
          @Path("id") String id,
          @Query("AccessKeyId") String apiKey,
          @Query("Signature") String signature,
          @Query("Expires") long expires);

  /**
   * The DeviceInfo object goes as the body; the repository signs its toMap values plus UUID.
   */
  @POST("/api/v5.0/updateDeviceInfo/{id}")
  Single<DeviceRest> updateDeviceInfo(
    @Tag String domain,
    @Path("id") String id,
    @Query("AccessKeyId") String apiKey,
    @Query("Signature") String signature,
    @Query("Expires") long expires,
    @Body DeviceInfo deviceInfo);

  /**
   * The whole ProvisioningCfg goes as the body, while only its id is among the signed values.
   */
  @POST("/api/v5.0/provisionDevice/{id}")
  Single<DeviceRest> provisionDevice(
          @Tag String domain,
          @Path("id") String id,
          @Query("AccessKeyId") String apiKey,
          @Query("Signature") String signature,
          @Query("Expires") long expires,
          @Body ProvisioningCfg cfg);

  /**
   * appType receives the platform the repository picks, "android-dev" or "android-fireos".
   */
  @GET("/api/v5.0/appCfgs/{appType}")
  Single<List<DeviceConfig>> fetchAppConfigs(
          @Tag String domain,
          @Path("appType") String appType,
          @Query("AccessKeyId") String apiKey,
          @Query("Signature") String signature,
          @Query("Expires") long expires);

  /**
   * The repository passes eeId as the time path segment and lastUpdatedDate as a query parameter.
   */
  @GET("/api/v5.0/getDeviceByUUID/{id}/{time}")
  Single<DeviceRestV5> getDeviceByUuid(
          @Tag String domain,
          @Path("id") String id,
          @Path("time") String time,
          @Query("AccessKeyId") String apiKey,
          @Query("Signature") String signature,
          @Query("Expires") long expires,
          @Query("lastUpdatedDate") String lastUpdatedDate);

  /**
   * The UpdateDeviceFeature object goes as the body; the repository signs its toMap values plus
   * UUID.
   */
  @POST("/api/v5.0/updateDeviceFeature/{id}")
  Single<DeviceRest> updateDeviceFeature(
    @Tag String domain,
    @Path("id") String id,
    @Query("AccessKeyId") String apiKey,
    @Query("Signature") String signature,
    @Query("Expires") long expires,
    @Body UpdateDeviceFeature updateDeviceFeature);

  /**
   * Has no path id; the device data travels only in the RegisterDevice body.
   */
  @POST("/api/v5.0/registerDevice")
  Single<DeviceRest> registerDevice(
          @Query("AccessKeyId") String apiKey,
          @Query("Signature") String signature,
          @Query("Expires") long expires,
          @Body RegisterDevice registerDevice);
}
