package app.network;

import app.task.SlideTask;

import app.http.Get;
import app.http.Path;
import app.http.Query;

import com.melrizo.player.vo.BackgroundMusicAsset;

/**
 * The asset id selects its background music playlist; calls are signed with the asset keys.
 */
public interface BackgroundMusicService {

  @Get("/api/background-music-playlist/from-asset/{assetId}")
  SlideTask<BackgroundMusicAsset> fetchBackgroundMusic(
    @Path("assetId") String assetId,
    @Query("AccessKeyId") String accessKeyId,
    @Query("Signature") String signature,
    @Query("Expires") long expires);
}
