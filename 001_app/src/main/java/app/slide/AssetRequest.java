package app.slide;

import app.asset.UrlAsset;
import app.download.AssetDownload;

import io.reactivex.Single;

/**
 * Gets one file, named by its S3 key and bucket, into storage; a stored copy is used.
 */
public class AssetRequest implements RequestSingle<AssetDownload> {
    private final String key;
    private final String bucket;

    public AssetRequest(String key, String bucket) {
        this.key = key;
        this.bucket = bucket;
    }

    @Override
    public Single<AssetDownload> request() {
        return Single.create(emitter -> {
            AssetDownload download = new UrlAsset.UrlAssetBuilder(key, emitter)
                    .setBucket(bucket)
                    .setPreferLocal(true)
                    .build().download();
            if (!emitter.isDisposed()) {
                emitter.onSuccess(download);
            }
        });
    }
}
