/*
 * Plays background music for the asset named in the device settings: onDeviceUpdated turns the
 * device into settings, onSettingsChanged takes the repository's stored asset and starts polling,
 * and fetched assets reach onAssetUpdated. Each of these paths ends in loadPlaylist, which runs
 * buildPlaylist on the io scheduler. That build may post an early three-song playlist and single
 * appended songs to the main thread before its final playlist arrives. updatePlaylist and
 * appendItem drop results for an asset the settings no longer name, and startPlayer chooses the
 * player type from syncPlay, total duration and crossFade.
 */
package app.backgroundmusic;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.text.TextUtils;

import app.backgroundmusic.Playlist.FileItem;
import app.backgroundmusic.Playlist.PlaylistItem;
import app.backgroundmusic.Playlist.SignedUrlItem;
import app.backgroundmusic.Playlist.UrlItem;
import app.download.AssetDownload;
import app.download.Downloader;
import app.download.HttpDownloadTask;
import app.download.StreamDownloadTask;

import com.melrizo.player.App;
import com.melrizo.player.util.AppLog;
import com.melrizo.player.util.AssetPoller;
import com.melrizo.player.util.ScreenUtils;
import com.melrizo.player.util.StoragePaths;
import com.melrizo.player.util.ThreadUtils;
import com.melrizo.player.util.NameUtils;
import com.melrizo.player.vo.BackgroundMusicAsset;
import com.melrizo.player.vo.Device;
import com.melrizo.player.vo.DeviceConfig;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BackgroundMusicManager extends AssetPoller {

    private final Context context;
    private final app.update.AppUpdater repository;
    /**
     * Looked up by file name in hasUncachedSong to tell which later songs still need a download.
     */
    private final app.slide.StorageManager fileCache;
    private BackgroundMusicSettings settings;
    /**
     * The asset last loaded; onAssetUpdated compares its id and lastUpdated so an unchanged asset
     * is not rebuilt.
     */
    private BackgroundMusicAsset asset;
    private BackgroundMusicPlayer player;
    /**
     * The playlist the player was last started from; its playlistId gates appendItem, and its
     * downloadFailed flag triggers rebuilds in onSettingsChanged and onCacheChanged.
     */
    private Playlist playlist;
    /**
     * The running build; it is disposed before a new one starts and in reset.
     */
    private Disposable loadDisposable;
    /**
     * While true, updatePlaylist stores new playlists without starting them, and
     * setSuspended(false) starts the stored one.
     */
    private boolean suspended;

    public BackgroundMusicManager(Context context, app.update.AppUpdater repository) {
        this.context = context;
        this.repository = repository;
        this.fileCache = App.getInstance().storageManager;
    }

    public boolean hasSettings() {
        return settings != null;
    }

    /**
     * Downloads url with at most three attempts: HTTP(S) URLs go to a file in internal storage
     * named after the URL, and anything else goes through the stream downloader with
     * setForced(true). A retryable failure repeats the call, so retries goes 1, 2, 3 and the third
     * attempt is returned whatever its result; a disposed emitter also ends the loop at once.
     */
    private AssetDownload downloadWithRetry(String url, SingleEmitter emitter) {
        int retries = 0;
        while (true) {
            AssetDownload download = ((Downloader) (ScreenUtils.isHttpOrHttps(url)
                    // Into the app's storage, where the file cache (hasUncachedSong) finds it.
                    ? new HttpDownloadTask.HttpDownloader(url, emitter)
                            .setTarget(new File(StoragePaths.getInternalDir(), NameUtils.getFileName(url))).build()
                    : new StreamDownloadTask.StreamDownloader(url, emitter).setForced(true).build())).execute();
            if (emitter.isDisposed() || !download.isRetryable() || ++retries >= 3) {
                return download;
            }
        }
    }

    /**
     * Returns the repository's stored asset only when its id matches assetId; assetId must be
     * non-null, and on a mismatch the asset has to come from polling.
     */
    private BackgroundMusicAsset findAsset(String assetId) {
        BackgroundMusicAsset cached = this.repository.getBackgroundMusicAsset();
        if (cached == null) {
            return null;
        }
        if (!assetId.equals(cached.assetId)) {
            return null;
        }
        return cached;
    }

    /**
     * Reads the file's duration in milliseconds and releases the retriever on both success and
     * failure. A missing duration makes Long.parseLong throw, and any Exception gives 0, which
     * leaves the song out of the total duration; an Error rethrown from the inner block passes the
     * outer catch.
     */
    private long readDurationMs(File file) {
        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            long duration;
            try {
                retriever.setDataSource(this.context, Uri.fromFile(file));
                // The duration is in milliseconds.
                duration = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            } catch (Throwable e) {
                try {
                    retriever.release();
                } catch (Throwable suppressed) {
                    e.addSuppressed(suppressed);
                }
                throw e;
            }
            retriever.release();
            return duration;
        } catch (Exception e) {
            return 0L;
        }
    }

    /**
     * True when any song from startIndex on has a non-empty path whose file name is not in the
     * file cache; a start index past the end gives false.
     */
    private boolean hasUncachedSong(List<BackgroundMusicAsset.Item> songs, int startIndex) {
        int size = songs.size();
        if (startIndex >= size) {
            return false;
        }
        for (int index = startIndex; index < size; index++) {
            String path = songs.get(index).path;
            if (!TextUtils.isEmpty(path)) {
                if (this.fileCache.findFile(NameUtils.getFileName(path)) == null) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Stamps the requested id onto the fetched asset, so the id comparisons in updatePlaylist,
     * appendItem and onAssetUpdated match the settings.
     */
    private static BackgroundMusicAsset withAssetId(String assetId, BackgroundMusicAsset asset) {
        asset.assetId = assetId;
        return asset;
    }

    private void onPlaylistLoaded(BackgroundMusicAsset asset, Playlist playlist) {
        updatePlaylist(asset, playlist);
    }

    private void onInitialPlaylistReady(BackgroundMusicAsset asset, Playlist playlist) {
        updatePlaylist(asset, playlist);
    }

    private void onItemDownloaded(BackgroundMusicAsset asset, long playlistId, PlaylistItem item) {
        appendItem(asset, playlistId, item);
    }

    /**
     * Runs on the io scheduler. The playlistId is the build's start time, which later lets
     * appendItem tell songs of this build from those of an older one. The loop checks the emitter
     * on each pass, so disposing the subscription stops it between songs, and the final onSuccess
     * is skipped once disposed.
     */
    private void buildPlaylist(BackgroundMusicAsset asset, BackgroundMusicSettings settings, SingleEmitter emitter) {
        long playlistId = System.currentTimeMillis();
        List<PlaylistItem> items = new ArrayList<>();
        List<BackgroundMusicAsset.Item> songs = asset.songs;
        long totalDuration = 0L;
        boolean downloadFailed = false;
        if (songs != null) {
            if (!songs.isEmpty()) {
                int size = songs.size();
                Boolean hasUncached = null;
                for (int index = 0; index < size && !emitter.isDisposed(); index++) {
                    BackgroundMusicAsset.Item song = songs.get(index);
                    String path = song.path;
                    if (!TextUtils.isEmpty(path)) {
                        PlaylistItem playlistItem = null;
                        long duration = 0L;
                        // Songs are downloaded first unless streaming is enabled
                        if (!settings.enableStream) {
                            BackgroundMusicAsset.ItemMeta meta = song.metadata;
                            // Only songs with a positive metadata length are downloaded; the
                            // others fall through to a URL item below.
                            if (meta != null && meta.length > 0.0) {
                                AssetDownload download = downloadWithRetry(path, emitter);
                                // A single failed download marks the whole playlist, so a later
                                // onCacheChanged or repeated settings can rebuild it.
                                if (!downloadFailed && download.hasFailed()) {
                                    downloadFailed = true;
                                }
                                if (download.file != null) {
                                    // Without sync play a downloaded song keeps duration 0 and
                                    // adds nothing to totalDuration.
                                    if (settings.syncPlay) {
                                        duration = readDurationMs(download.file);
                                    }
                                    playlistItem = new FileItem(duration, download.file);
                                }
                            }
                        }
                        // Reached when streaming, when there is no positive length, or when the
                        // download left no file; the song then plays from its URL and carries the
                        // metadata length.
                        if (playlistItem == null) {
                            BackgroundMusicAsset.ItemMeta meta = song.metadata;
                            if (meta != null) {
                                double length = meta.length;
                                if (length > 0.0) {
                                    // Metadata length is in seconds and durations are in ms
                                    // (sync play matches them to the clock): 183.7 becomes 183700.
                                    duration = (long) (length * 1000);
                                }
                            }
                            // HTTP(S) paths play as given; other paths become SignedUrlItem, which
                            // signs them when converted to a media item.
                            playlistItem = ScreenUtils.isHttpOrHttps(path)
                                    ? new UrlItem(duration, path)
                                    : new SignedUrlItem(duration, path);
                        }
                        PlaylistItem addedItem = playlistItem;
                        totalDuration += duration;
                        items.add(addedItem);
                        int itemCount = items.size();
                        // While songs are still downloading, start playing with the first three
                        // and hand over later ones one by one
                        if (itemCount >= 3 && !emitter.isDisposed()) {
                            // Worked out once, when the third song is added, from the songs after
                            // it; the answer is kept for the rest of the loop even as those songs
                            // get downloaded.
                            if (hasUncached == null) {
                                hasUncached = hasUncachedSong(songs, index + 1);
                            }
                            if (hasUncached.booleanValue()) {
                                // The Playlist constructor copies items, so later adds on this
                                // thread do not change the posted three-song playlist.
                                if (itemCount == 3) {
                                    Playlist initialPlaylist = new Playlist(settings, playlistId, items, totalDuration);
                                    ThreadUtils.runOnMainThread(() -> {
                                        onInitialPlaylistReady(asset, initialPlaylist);
                                    });
                                } else if (!settings.syncPlay) {
                                    ThreadUtils.runOnMainThread(() -> {
                                        onItemDownloaded(asset, playlistId, addedItem);
                                    });
                                }
                            }
                        }
                    }
                }
            }
        }
        if (!emitter.isDisposed()) {
            // With five songs and appends, the main thread already holds five items under the same
            // id, so updatePlaylist keeps that playlist and only takes downloadFailed. With sync
            // play it holds three, the counts differ, and the player restarts on the full list.
            emitter.onSuccess(new Playlist(settings, playlistId, items, totalDuration, downloadFailed));
        }
    }

    /**
     * Called for every device update that yields settings. The same asset id with a new settings
     * object, compared by reference, is adopted and rebuilt; the same object only rebuilds after a
     * failed download. A different or first asset id stops polling and takes the stored asset if
     * it matches, and polling then restarts for the new id.
     */
    private void onSettingsChanged(BackgroundMusicSettings settings) {
        this.suspended = false;
        String currentAssetId = this.settings != null ? this.settings.assetId : null;
        if (currentAssetId != null && currentAssetId.equals(settings.assetId)) {
            if (settings != this.settings) {
                this.settings = settings;
                // Sync play stops the player at once instead of keeping the old one until the new
                // playlist starts.
                if (settings.syncPlay) {
                    stopPlayer();
                }
                if (this.asset != null) {
                    loadPlaylist(settings, this.asset);
                }
            } else if (this.asset != null) {
                if (this.playlist != null) {
                    if (this.playlist.downloadFailed) {
                        loadPlaylist(settings, this.asset);
                    }
                }
            }
        } else {
            this.settings = settings;
            if (isPolling()) {
                stopPolling();
            }
            if (settings.syncPlay) {
                stopPlayer();
            }
            BackgroundMusicAsset asset = findAsset(settings.assetId);
            if (asset != null) {
                this.asset = asset;
                loadPlaylist(settings, asset);
            }
        }
        // Polling is stopped only on an asset change, so this starts it on the first settings and
        // after each change.
        if (!isPolling()) {
            DeviceConfig config = this.repository.getDeviceConfig();
            startPolling(new PollConfig(config.backgroundMusicAppPollingInterval, config.backgroundMusicAppEnsurePollingInterval, settings.assetId));
        }
    }

    private void loadPlaylist(BackgroundMusicSettings settings, BackgroundMusicAsset asset) {
        if (this.loadDisposable != null) {
            // Disposing the previous load stops its loop through emitter.isDisposed(), so only one build
            // runs at a time.
            this.loadDisposable.dispose();
        }
        // Results come back on the main scheduler; a failed build is only logged and leaves the
        // current playlist and player as they are.
        this.loadDisposable = createPlaylistSource(settings, asset)
                .subscribeOn(coreDependencies.ioScheduler())
                .observeOn(coreDependencies.mainScheduler())
                .subscribe(playlist -> {
                    onPlaylistLoaded(asset, playlist);
                }, error -> AppLog.info("BackgroundMusicManager: playlist load failed: " + error));
    }

    private Single<Playlist> createPlaylistSource(BackgroundMusicSettings settings, BackgroundMusicAsset asset) {
        return Single.create(emitter -> {
            buildPlaylist(asset, settings, emitter);
        });
    }

    /**
     * Adds a song posted by buildPlaylist to both the playlist and the running player, but only
     * while the playlist is still the one from the same build; otherwise the song is dropped here
     * and arrives with the final playlist.
     */
    private void appendItem(BackgroundMusicAsset asset, long playlistId, PlaylistItem item) {
        if (this.settings != null && this.settings.assetId.equals(asset.assetId)) {
            if (this.playlist != null && this.playlist.playlistId == playlistId) {
                this.playlist.addItem(item);
                if (this.player != null) {
                    this.player.addItem(item);
                }
            }
        }
    }

    /**
     * A playlist with the same id and song count as the current one is the final result of a build
     * already playing, so only its downloadFailed flag is copied and playback is not restarted.
     */
    private void updatePlaylist(BackgroundMusicAsset asset, Playlist updatedPlaylist) {
        if (this.settings != null && this.settings.assetId.equals(asset.assetId)) {
            if (this.playlist != null && !this.playlist.differsFrom(updatedPlaylist)) {
                this.playlist.downloadFailed = updatedPlaylist.downloadFailed;
                return;
            }
            this.playlist = updatedPlaylist;
            if (!this.suspended) {
                startPlayer(updatedPlaylist);
            } else {
                // The paused player holds the old songs: the resume starts the new playlist.
                stopPlayer();
            }
        }
    }

    /**
     * Stops the old player first, and an empty playlist leaves no player. Sync play needs a
     * positive total duration; otherwise crossFade (two or more songs) or the simple player is
     * used.
     */
    private void startPlayer(Playlist playlist) {
        boolean syncPlayback = this.settings != null && this.settings.syncPlay;
        stopPlayer();
        if (playlist.hasItems()) {
            if (syncPlayback && playlist.totalDuration > 0L) {
                this.player = new PlaylistPlayer(this.context, playlist);
            } else if (playlist.crossFade) {
                this.player = new CrossFadePlayer(this.context, this.coreDependencies, playlist);
            } else {
                this.player = new SimplePlaylistPlayer(this.context, playlist);
            }
            this.player.start();
        }
    }

    private void stopPlayer() {
        if (this.player != null) {
            this.player.stop();
            this.player = null;
        }
    }

    /**
     * Rebuilds only when the asset belongs to the current settings and is new or has a different
     * lastUpdated, so repeated polls of an unchanged asset do nothing.
     */
    protected void onAssetUpdated(BackgroundMusicAsset updatedAsset) {
        if (this.settings != null && this.settings.assetId.equals(updatedAsset.assetId)) {
            if (this.asset == null || !this.asset.assetId.equals(updatedAsset.assetId) || !this.asset.lastUpdated.equals(updatedAsset.lastUpdated)) {
                this.asset = updatedAsset;
                loadPlaylist(this.settings, updatedAsset);
            }
        }
    }

    /**
     * A cache change only matters when the last build had a failed download, and the rebuild then
     * tries those downloads again.
     */
    public void onCacheChanged(boolean cacheChanged) {
        if (cacheChanged && this.settings != null && this.asset != null) {
            if (this.playlist != null) {
                if (this.playlist.downloadFailed) {
                    loadPlaylist(this.settings, this.asset);
                }
            }
        }
    }

    /**
     * Pauses or resumes the current player; when updatePlaylist stopped it during the pause,
     * resuming starts the stored playlist instead.
     */
    public void setSuspended(boolean suspended) {
        AppLog.info("BackgroundMusicManager::suspended " + suspended);
        this.suspended = suspended;
        if (suspended) {
            if (this.player != null) {
                this.player.pause();
            }
        } else if (this.player != null) {
            this.player.resume();
        } else if (this.playlist != null) {
            startPlayer(this.playlist);
        }
    }

    /**
     * Stops playback and rebuilds from the current asset; with no asset the music stays stopped
     * until one arrives.
     */
    public void reload() {
        if (this.settings != null) {
            stopPlayer();
            if (this.asset != null) {
                loadPlaylist(this.settings, this.asset);
            }
        }
    }

    /**
     * Clears the state before stopping the pending build, the poller and the player, so songs
     * already posted to the main thread fail the settings check in appendItem and updatePlaylist.
     */
    public void reset() {
        this.settings = null;
        this.asset = null;
        this.playlist = null;
        this.suspended = false;
        if (this.loadDisposable != null) {
            this.loadDisposable.dispose();
            this.loadDisposable = null;
        }
        if (isPolling()) {
            stopPolling();
        }
        stopPlayer();
    }

    @Override
    protected Single fetchAsset(String assetId) {
        return App.getInstance().restDataDomain
                .getBackgroundMusic(assetId)
                .map(asset -> withAssetId(assetId, asset))
                .flatMap(this.repository::saveBackgroundMusicAsset);
    }

    @Override
    protected void onAssetFetched(Object asset) {
        onAssetUpdated((BackgroundMusicAsset) asset);
    }

    /**
     * Settings come back null when background music is off, not ready or has no asset id, and that
     * clears everything.
     */
    public void onDeviceUpdated(Device device, boolean readyForBackgroundMusic) {
        BackgroundMusicSettings settings = BackgroundMusicSettings.fromDevice(device, readyForBackgroundMusic);
        if (settings != null) {
            onSettingsChanged(settings);
        } else {
            reset();
        }
    }
}
