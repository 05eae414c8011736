package requests;

import app.download.AssetDownload;
import app.download.HttpDownloadTask;
import app.slide.RequestSingle;

import io.reactivex.Single;

/**
 * Downloads one asset file into the app's files dir (a file already there is reused). The asset is
 * named by its file URL; the bucket is given for asset keys stored by bucket, and a URL needs none.
 */
public class AssetRequest implements RequestSingle<AssetDownload> {

    private final String assetUrl;

    public AssetRequest(String assetUrl, String bucket) {
        this.assetUrl = assetUrl;
    }

    @Override
    public Single<AssetDownload> request() {
        return Single.create(emitter -> {
            AssetDownload download = new HttpDownloadTask.HttpDownloader(assetUrl, emitter).build().execute();
            if (download.hasFailed()) emitter.tryOnError(download.error);
            else emitter.onSuccess(download);
        });
    }
}
