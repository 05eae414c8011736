/*
 * Retrofit definition of the signed lookup of background music by asset id.
 */
package app.network;

import io.reactivex.Single;

import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

import com.melrizo.player.vo.BackgroundMusicAsset;

public interface BackgroundMusicService {

  /**
   * The leading slash resolves against the host of the base URL and drops any path the base URL
   * has. assetId fills the path segment.
   */
  @GET("/api/background-music-playlist/from-asset/{assetId}")
  Single<BackgroundMusicAsset> fetchBackgroundMusic(
    @Path("assetId") String assetId,
    @Query("AccessKeyId") String accessKeyId,
    @Query("Signature") String signature,
    @Query("Expires") long expires);
}
