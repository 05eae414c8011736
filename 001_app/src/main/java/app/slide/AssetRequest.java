package app.slide;

import app.asset.UrlAsset;
import app.download.AssetDownload;

import com.melrizo.player.vo.Assets;

import io.reactivex.Single;

/**
 * Gets one file, named by its S3 key and bucket, into storage; a stored copy is used.
 */
public class AssetRequest implements RequestSingle<AssetDownload> {
    private final String key;
    private final String bucket;
    private final boolean preferLocal;

    /**
     * Uses a stored copy when there is one.
     */
    public AssetRequest(String key, String bucket) {
        this(key, bucket, true);
    }

    /** An asset's own file; without preferLocal it is fetched anew. */
    public AssetRequest(Assets asset, boolean preferLocal) {
        this(asset.AWSS3ID, asset.bucket, preferLocal);
    }

    private AssetRequest(String key, String bucket, boolean preferLocal) {
        this.key = key;
        this.bucket = bucket;
        this.preferLocal = preferLocal;
    }

    @Override
    public Single<AssetDownload> request() {
        // The download blocks on the subscribing thread and watches the same emitter to stop.
        return Single.create(emitter -> {
            AssetDownload download = new UrlAsset.UrlAssetBuilder(key, emitter)
                    .setBucket(bucket)
                    .setPreferLocal(preferLocal)
                    .build().download();
            // Once the subscriber has gone, the result is dropped.
            if (!emitter.isDisposed()) {
                emitter.onSuccess(download);
            }
        });
    }
}
