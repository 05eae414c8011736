package app.asset;

import android.net.Uri;
import android.text.TextUtils;

import app.download.AssetDownload;
import app.download.HttpDownloadTask;
import app.slide.StorageManager;

import com.melrizo.player.App;
import com.melrizo.player.util.NameUtils;
import com.melrizo.player.util.ScreenUtils;
import com.melrizo.player.util.StoragePaths;

import io.reactivex.SingleEmitter;

import java.io.File;
import java.io.IOException;

/**
 * An asset file named by its S3 key (or its URL), fetched from the server config's file CDN
 * (fileCdnURL + "/" + key) into the internal storage directory. With preferLocal, a copy found in
 * storage (StorageManager) is used as is; otherwise the file is downloaded again. Runs
 * synchronously; the emitter's disposal cancels it.
 */
public class UrlAsset {
    private final String key;
    private final String bucket;
    private final SingleEmitter<?> emitter;
    private final boolean preferLocal;
    private final ProgressListener listener;

    private UrlAsset(UrlAssetBuilder builder) {
        this.key = builder.key;
        this.bucket = builder.bucket;
        this.emitter = builder.emitter;
        this.preferLocal = builder.preferLocal;
        this.listener = builder.listener;
    }

    /** The download as an AssetDownload: the file, or the failure and whether a retry may help. */
    public AssetDownload download() {
        // A key that gives no file name fails at once, marked not retryable, since a retry cannot
        // change the key.
        String name = NameUtils.getFileName(key);
        if (name == null) {
            return AssetDownload.failure(new IOException("No file key"), false);
        }
        StorageManager storage = App.getInstance().storageManager;
        // With preferLocal a stored copy wins and no download starts; without it, storage is not
        // even searched.
        File local = preferLocal ? storage.findFile(name) : null;
        if (local != null) {
            return AssetDownload.success(local);
        }
        // The CDN serves the keys of every bucket under one address.
        // A key that is a URL already (e.g. the logo's fileURL) is fetched as it is.
        boolean isUrl = ScreenUtils.isHttpOrHttps(key);
        String base = App.getInstance().serverConfigManager.getFileCdnUrl();
        // Marked retryable, unlike the missing name: the CDN base comes from the server config,
        // not from the key.
        if (!isUrl && TextUtils.isEmpty(base)) {
            return AssetDownload.failure(new IOException("No file CDN URL for " + key + " (" + bucket + ")"), true);
        }
        // Trailing slashes on the base are dropped and slashes in the key kept, e.g. base "h/x//"
        // with key "a b/c" gives "h/x/a%20b/c".
        String url = isUrl ? key : base.replaceAll("/+$", "") + "/" + Uri.encode(key, "/");
        // The target is named only by the file name, so two keys that give the same name share one
        // target file.
        return new HttpDownloadTask.HttpDownloader(url, emitter)
                .setTarget(new File(StoragePaths.getInternalDir(), name))
                .setForced(!preferLocal)
                .setListener(listener)
                .build().execute();
    }

    /**
     * A Throwable that is not an Exception is wrapped, so a failed handle always holds an
     * Exception; onComplete is heard only on success.
     */
    public AssetHandle load() {
        AssetDownload download = download();
        if (download.hasFailed()) {
            Throwable error = download.error;
            return AssetHandle.failed(error instanceof Exception ? (Exception) error : new Exception(error));
        }
        if (listener != null) {
            listener.onComplete();
        }
        return AssetHandle.of(download.file);
    }

    /**
     * Key and emitter are required. Bucket appears only in the error text; preferLocal defaults to
     * false and the listener to none.
     */
    public static class UrlAssetBuilder {
        private final String key;
        private final SingleEmitter<?> emitter;
        private String bucket;
        private boolean preferLocal;
        private ProgressListener listener;

        public UrlAssetBuilder(String key, SingleEmitter<?> emitter) {
            this.key = key;
            this.emitter = emitter;
        }

        public UrlAssetBuilder setBucket(String bucket) {
            this.bucket = bucket;
            return this;
        }

        public UrlAssetBuilder setPreferLocal(boolean preferLocal) {
            this.preferLocal = preferLocal;
            return this;
        }

        public UrlAssetBuilder setListener(ProgressListener listener) {
            this.listener = listener;
            return this;
        }

        public UrlAsset build() {
            return new UrlAsset(this);
        }
    }
}
