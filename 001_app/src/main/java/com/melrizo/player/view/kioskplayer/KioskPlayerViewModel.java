/*
 * Turns a KioskPlayer into content for KioskPlayerFragment: display data for the app's own
 * content, or a URL for a web link. create() starts a single load. For display data, the device is
 * read first. The asset or playlist is then taken from the player if already attached; otherwise
 * it is fetched, written to the cache table, downloaded and attached to the player. The loading
 * flag is on while that chain runs, and the result is published to content.
 */
package com.melrizo.player.view.kioskplayer;

import io.reactivex.Single;
import io.reactivex.SingleSource;

import io.reactivex.disposables.Disposable;

import app.slide.AssetRequest;
import app.slide.PlaylistRequest;

import app.wiring.ErrorHandler;

import app.download.AssetDownload;

import app.update.AppUpdater;

import android.content.Context;

import androidx.databinding.ObservableBoolean;
import androidx.lifecycle.MutableLiveData;

import com.melrizo.player.data.RequestProxy;
import com.melrizo.player.data.local.room.CacheDatabase;
import com.melrizo.player.data.local.room.CacheObject;
import com.melrizo.player.view.base.BaseViewModel;
import com.melrizo.player.view.base.ViewModelContract;
import com.melrizo.player.vo.Assets;
import com.melrizo.player.vo.Device;
import com.melrizo.player.vo.DeviceData;
import com.melrizo.player.vo.DisplayData;
import com.melrizo.player.vo.KioskPlayer;
import com.melrizo.player.vo.Playlists;

import core.CoreDependencies;

public class KioskPlayerViewModel extends BaseViewModel<ViewModelContract> {

    /**
     * Loaded assets and playlists are written onto this object, so a later load finds them
     * attached and skips fetching.
     */
    public final KioskPlayer kioskPlayer;
    public final ObservableBoolean loading = new ObservableBoolean(false);
    public final MutableLiveData<PlayerContent> content = new MutableLiveData<>();

    private final CacheDatabase cacheDatabase;
    private final AppUpdater deviceRepository;
    private final RequestProxy requestProxy;

    public KioskPlayerViewModel(Context context,
                                CoreDependencies coreDependencies,
                                AppUpdater deviceRepository,
                                RequestProxy requestProxy,
                                CacheDatabase cacheDatabase,
                                KioskPlayer kioskPlayer) {
        super(context, coreDependencies);
        this.deviceRepository = deviceRepository;
        this.requestProxy = requestProxy;
        this.cacheDatabase = cacheDatabase;
        this.kioskPlayer = kioskPlayer;
    }

    /**
     * Returns a failed Single, reported through ErrorHandler, when there is no device or the type
     * is neither "asset" nor "playlist".
     */
    private Single loadDisplayData() {
        DeviceData deviceData = readDeviceData();
        if (deviceData == null) {
            return Single.error(new Exception("Device data is null"));
        }
        if ("asset".equals(kioskPlayer.type)) {
            return loadAssetData(deviceData);
        }
        if ("playlist".equals(kioskPlayer.type)) {
            return loadPlaylistData(deviceData);
        }
        return Single.error(new Exception("Not support type: " + kioskPlayer.type));
    }

    // Falls back to the cached asset when the request fails
    private Single loadAssetData(DeviceData deviceData) {
        // An asset already on the player bypasses the network and the cache.
        if (kioskPlayer.asset != null) {
            return Single.just(kioskPlayer.getDisplayData(deviceData));
        }
        // onErrorReturn comes after the download, so a failure in either the fetch or the download
        // falls back to the cache. The cache is written only after a successful fetch.
        return requestProxy.fetchAssetById(kioskPlayer.id)
                .map(asset -> cacheAsset(asset))
                .flatMap(asset -> fetchAssetSource(asset))
                .onErrorReturn(throwable -> fallbackAsset((Throwable) throwable))
                .map(asset -> attachAsset(deviceData, (Assets) asset));
    }

    private Assets findCachedAsset(String kioskId) {
        return cacheDatabase.cacheDao()
                .findCacheObject(kioskId, CacheObject.TYPE_ASSET)
                .toAsset();
    }

    /**
     * A missing device gives null, which loadDisplayData turns into an error.
     */
    private DeviceData readDeviceData() {
        Device device = deviceRepository.getDevice();
        if (device == null) {
            return null;
        }
        return DeviceData.fromKioskPlayer(device);
    }

    // Falls back to the cached playlist when the request fails
    private Single loadPlaylistData(DeviceData deviceData) {
        if (kioskPlayer.playlist != null) {
            return Single.just(kioskPlayer.getDisplayData(deviceData));
        }
        return requestProxy.fetchPlaylistById(kioskPlayer.id)
                .map(playlist -> cachePlaylist(playlist))
                .flatMap(playlist -> fetchPlaylistSource(playlist))
                .onErrorReturn(throwable -> fallbackPlaylist((Throwable) throwable))
                .map(playlist -> attachPlaylist(deviceData, (Playlists) playlist));
    }

    private Playlists findCachedPlaylist(String kioskId) {
        return cacheDatabase.cacheDao()
                .findCacheObject(kioskId, CacheObject.TYPE_PLAYLIST)
                .toPlaylist();
    }

    private Assets cacheAsset(Assets asset) {
        insertCache(CacheObject.fromAsset(asset));
        return asset;
    }

    /**
     * Exceptions from the insert are swallowed, so a failed cache write never fails the load.
     */
    private void insertCache(CacheObject cacheObject) {
        try {
            cacheDatabase.cacheDao().insertCacheObjects(new CacheObject[]{cacheObject});
        } catch (Exception e) {
        }
    }

    /**
     * The download result is discarded; this only passes the original asset on once the download
     * completes.
     */
    private static Assets keepAssets(Assets assets, AssetDownload assetData) {
        return assets;
    }

    private static SingleSource fetchAssetSource(Assets asset) {
        return new AssetRequest(asset, false)
                .request()
                .map(assetData -> keepAssets(asset, assetData));
    }

    private Assets fallbackAsset(Throwable throwable) {
        return findCachedAsset(kioskPlayer.id);
    }

    /**
     * Writes to the shared player, so its display data from now on includes this asset.
     */
    private DisplayData attachAsset(DeviceData deviceData, Assets asset) {
        kioskPlayer.asset = asset;
        return kioskPlayer.getDisplayData(deviceData);
    }

    private DisplayData attachPlaylist(DeviceData deviceData, Playlists playlist) {
        kioskPlayer.playlist = playlist;
        return kioskPlayer.getDisplayData(deviceData);
    }

    private Playlists cachePlaylist(Playlists playlist) {
        insertCache(CacheObject.fromPlaylist(playlist));
        return playlist;
    }

    private static Playlists keepPlaylists(Playlists playlists, Boolean result) {
        return playlists;
    }

    /**
     * The boolean request result is dropped, as with assets; the chain continues with the same
     * playlist.
     */
    private static SingleSource fetchPlaylistSource(Playlists playlists) {
        return new PlaylistRequest(playlists)
                .request()
                .map(result -> keepPlaylists(playlists, result));
    }

    private Playlists fallbackPlaylist(Throwable throwable) {
        return findCachedPlaylist(kioskPlayer.id);
    }

    private void showLoading(Disposable disposable) {
        loading.set(true);
    }

    private void hideLoading() {
        loading.set(false);
    }

    private void publishDisplay(DisplayData displayData) {
        content.setValue(PlayerContent.forDisplay(displayData));
    }

    /**
     * Only the app's own content goes through the async chain; a web link publishes its URL at
     * once. A player that is neither publishes nothing, so the fragment's touch overlay keeps
     * consuming touches.
     */
    private void startLoading() {
        if (kioskPlayer.isMelrizoContent()) {
            // doFinally clears the loading flag on success, error or disposal. The schedulers come
            // from PlaylistRequest rather than coreDependencies.
            addDisposable(loadDisplayData()
                    .doOnSubscribe(disposable -> showLoading((Disposable) disposable))
                    .doFinally(this::hideLoading)
                    .subscribeOn(PlaylistRequest.subscribeScheduler())
                    .observeOn(PlaylistRequest.observeScheduler())
                    .subscribe(displayData -> publishDisplay((DisplayData) displayData), new ErrorHandler()));
        } else if (kioskPlayer.isWebLink()) {
            content.setValue(PlayerContent.forUrl(kioskPlayer.url));
        }
    }

    @Override
    public void create() {
        super.create();
        startLoading();
    }

    /**
     * Each factory sets exactly one of webUrl and displayData.
     */
    static class PlayerContent {

        final String webUrl;
        final DisplayData displayData;

        PlayerContent(String webUrl, DisplayData displayData) {
            this.webUrl = webUrl;
            this.displayData = displayData;
        }

        static PlayerContent forDisplay(DisplayData displayData) {
            return new PlayerContent(null, displayData);
        }

        static PlayerContent forUrl(String url) {
            return new PlayerContent(url, null);
        }

        /**
         * True for any URL, and for display data whose current type is "asset" with an asset that
         * is web or split-screen. A playlist, or an asset that is neither, gives false, so a
         * hidden player with that content is not attached.
         */
        public boolean requiresWebView() {
            if (webUrl == null) {
                if (displayData == null || !"asset".equals(displayData.currentType)) {
                    return false;
                }
                Assets assets = displayData.asset;
                if (assets == null || !(assets.isWeb() || displayData.asset.isSplitScreen())) {
                    return false;
                }
                return true;
            }
            return true;
        }
    }
}
