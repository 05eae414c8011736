package app.network;

import app.task.SlideTask;

import app.http.Body;
import app.http.Field;
import app.http.FormUrlEncoded;
import app.http.Get;
import app.http.Path;
import app.http.Post;
import app.http.Query;
import app.http.Url;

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
 */
public interface DeviceService {
  @Post("/api/v5.0/autoPairAndroid")
  SlideTask<DeviceRest> autoPairDevice(
          @Query("AccessKeyId") String apiKey,
          @Query("Signature") String signature,
          @Query("Expires") long expires,
          @Body AutoPairData autoPair);

  /**
   * Form-encoded, so orientation goes as a form field, not as JSON.
   */
  @FormUrlEncoded
  @Post("/api/v5.0/rotateScreen/{id}")
  SlideTask<DeviceRest> rotateScreen(
          @Url String domain,
          @Path("id") String id,
          @Query("AccessKeyId") String apiKey,
          @Query("Signature") String signature,
          @Query("Expires") long expires,
          @Field("orientation") String orientationDegree);

  /**
   * Unsigned public lookup; the domain is given per call.
   */
  @Get("/api/assets/{id}")
  SlideTask<List<Assets>> fetchAssets(
          @Url String domain,
          @Path("id") String id);

  /**
   * time is a path segment, so date strings containing "/" would break the path.
   */
  @Get("/api/v5.0/scheduleItems/{id}/{time}")
  SlideTask<List<ScheduleItem>> fetchScheduleItems(
          @Url String domain,
          @Path("id") String id,
          @Path("time") String time,
          @Query("AccessKeyId") String apiKey,
          @Query("Signature") String signature,
          @Query("Expires") long expires);

  /**
   * Unsigned, like fetchAssets.
   */
  @Get("/api/playlists/{id}")
  SlideTask<List<Playlists>> fetchPlaylists(@Url String domain, @Path("id") String id);

  /**
   * Form fields carry heartbeat time and HDMI state; both are part of the signed parameters.
   */
  @FormUrlEncoded
  @Post("/api/v5.0/updateHeartBeat/{id}")
  SlideTask<HeartBeatRes> updateHeartBeat(
          @Url String domain,
          @Path("id") String id,
          @Query("AccessKeyId") String apiKey,
          @Query("Signature") String signature,
          @Query("Expires") long expires,
          @Field("lastHeartBeat") String lastHeartBeat,
          @Field("hdmiActive") String hmaActive);

  @Post("/api/v5.0/updateEsperMeta/{id}")
  SlideTask<EsperDeviceRes> updateEsperMeta(
          @Url String domain,
          @Path("id") String id,
          @Query("AccessKeyId") String apiKey,
          @Query("Signature") String signature,
          @Query("Expires") long expires,
          @Body EsperInfo info);

  @Post("/api/v5.0/unpairDevice/{id}")
  SlideTask<DeviceRest> unpairDevice(
          @Url String domain,
          @Path("id") String id,
          @Query("AccessKeyId") String apiKey,
          @Query("Signature") String signature,
          @Query("Expires") long expires);

  @Post("/api/v5.0/updateDeviceInfo/{id}")
  SlideTask<DeviceRest> updateDeviceInfo(
    @Url String domain,
    @Path("id") String id,
    @Query("AccessKeyId") String apiKey,
    @Query("Signature") String signature,
    @Query("Expires") long expires,
    @Body DeviceInfo deviceInfo);

  @Post("/api/v5.0/provisionDevice/{id}")
  SlideTask<DeviceRest> provisionDevice(
          @Url String domain,
          @Path("id") String id,
          @Query("AccessKeyId") String apiKey,
          @Query("Signature") String signature,
          @Query("Expires") long expires,
          @Body ProvisioningCfg cfg);

  /**
   * appType receives "android-dev" or "android-fireos" from the repository.
   */
  @Get("/api/v5.0/appCfgs/{appType}")
  SlideTask<List<DeviceConfig>> fetchAppConfigs(
          @Url String domain,
          @Path("appType") String appType,
          @Query("AccessKeyId") String apiKey,
          @Query("Signature") String signature,
          @Query("Expires") long expires);

  /**
   * The repository passes lastUpdatedDate as both the time path segment and a query parameter.
   */
  @Get("/api/v5.0/getDeviceByUUID/{id}/{time}")
  SlideTask<DeviceRestV5> getDeviceByUuid(
          @Url String domain,
          @Path("id") String id,
          @Path("time") String time,
          @Query("AccessKeyId") String apiKey,
          @Query("Signature") String signature,
          @Query("Expires") long expires,
          @Query("lastUpdatedDate") String lastUpdatedDate);

  @Post("/api/v5.0/updateDeviceFeature/{id}")
  SlideTask<DeviceRest> updateDeviceFeature(
    @Url String domain,
    @Path("id") String id,
    @Query("AccessKeyId") String apiKey,
    @Query("Signature") String signature,
    @Query("Expires") long expires,
    @Body UpdateDeviceFeature updateDeviceFeature);

  /**
   * Like autoPair, this has no domain parameter and uses the base URL.
   */
  @Post("/api/v5.0/registerDevice")
  SlideTask<DeviceRest> registerDevice(
          @Query("AccessKeyId") String apiKey,
          @Query("Signature") String signature,
          @Query("Expires") long expires,
          @Body RegisterDevice registerDevice);
}
