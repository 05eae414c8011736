package app.asset;

import com.melrizo.player.vo.Assets;

import io.reactivex.SingleEmitter;

/**
 * Loads an asset's file into storage. With cacheToDisk a stored copy is used; without, the file
 * is fetched again.
 */
public class AssetLoader {
    private final boolean cacheToDisk;

    public AssetLoader(boolean cacheToDisk) {
        this.cacheToDisk = cacheToDisk;
    }

    /**
     * Blocks until the file is found or fetched; a failed download comes back inside the result's
     * handle rather than being thrown.
     */
    public AssetResult load(Assets asset, SingleEmitter<?> emitter, ProgressListener listener) {
        return new AssetResult(new UrlAsset.UrlAssetBuilder(asset.AWSS3ID, emitter)
                .setBucket(asset.bucket)
                .setPreferLocal(cacheToDisk)
                .setListener(listener)
                .build().load());
    }
}
