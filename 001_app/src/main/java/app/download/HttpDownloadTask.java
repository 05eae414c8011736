/*
 * Fetches one http(s) url into a file through a shared OkHttp client and reports the outcome as an
 * AssetDownload instead of throwing. The file is the given target, or DownloadFiles.target(url)
 * when none is set; unless forced, a non-empty file already there is returned without any request.
 * HttpDownloader gathers the url, emitter and options, and build() makes the task, whose execute()
 * runs on the calling thread and passes the emitter and listener on to DownloadFiles.copy. Each
 * failure carries a boolean: true for I/O errors and HTTP 5xx, false for cancellation, other HTTP
 * errors and runtime exceptions.
 */
package app.download;

import app.asset.ProgressListener;

import io.reactivex.SingleEmitter;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.CancellationException;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads an http(s) url with OkHttp into the app's files dir, or into a given target file. A
 * file already downloaded is reused unless forced. The listener hears the bytes as they come.
 */
public class HttpDownloadTask implements Downloader {

    /**
     * One client for every task, made on first use by client().
     */
    private static OkHttpClient client;

    private final String url;
    private final SingleEmitter<?> emitter;
    private final File target;
    private final boolean forced;
    private final ProgressListener listener;

    HttpDownloadTask(String url, SingleEmitter<?> emitter, File target, boolean forced, ProgressListener listener) {
        this.url = url;
        this.emitter = emitter;
        this.target = target;
        this.forced = forced;
        this.listener = listener;
    }

    /**
     * Builds the client lazily with a 30 s connect and 60 s read timeout. Being static
     * synchronized, it locks the class, so two threads cannot both see null and build two clients.
     */
    private static synchronized OkHttpClient client() {
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(60, TimeUnit.SECONDS)
                    .build();
        }
        return client;
    }

    @Override
    public AssetDownload execute() {
        try {
            // This local shadows the field, so a task built without a target falls back to the
            // path DownloadFiles derives from the url.
            File target = this.target != null ? this.target : DownloadFiles.target(url);
            // A zero-length file counts as absent and is fetched again. With forced set, the reuse
            // check is skipped entirely.
            if (!forced && target.isFile() && target.length() > 0) {
                return AssetDownload.success(target);
            }
            Request request = new Request.Builder().url(url).build();
            // try-with-resources closes the response, and with it the body stream, on every return
            // and exception path.
            try (Response response = client().newCall(request).execute()) {
                // For example, a 503 gives failure(..., true) and a 404 gives failure(..., false).
                if (!response.isSuccessful() || response.body() == null) {
                    IOException error = new IOException("HTTP " + response.code() + " for " + url);
                    // Server errors may pass; a missing or refused file will not.
                    return AssetDownload.failure(error, response.code() >= 500);
                }
                // contentLength() is -1 when the server sends no length, and it is passed to copy
                // as is.
                return AssetDownload.success(DownloadFiles.copy(response.body().byteStream(), target, emitter,
                        listener, response.body().contentLength()));
            }
        } catch (CancellationException e) {
            // This clause must stay above the RuntimeException one, because CancellationException
            // is a RuntimeException subclass and would otherwise be caught there.
            return AssetDownload.failure(e, false);
        } catch (IOException e) {
            // Timeouts and dropped connections land here and get true, as 5xx responses do.
            return AssetDownload.failure(e, true);
        } catch (RuntimeException e) {
            // For example, the IllegalArgumentException that Request.Builder.url throws for a
            // malformed url gives false.
            return AssetDownload.failure(e, false);
        }
    }

    /**
     * The url and emitter are fixed at construction; target, forced and listener stay null, false
     * and null until their setters are called.
     */
    public static class HttpDownloader {
        private final String url;
        private final SingleEmitter<?> emitter;
        private File target;
        private boolean forced;
        private ProgressListener listener;

        /** The emitter's disposal cancels the download. */
        public HttpDownloader(String url, SingleEmitter<?> emitter) {
            this.url = url;
            this.emitter = emitter;
        }

        /** Where the file goes, instead of the app's downloads dir. */
        public HttpDownloader setTarget(File target) {
            this.target = target;
            return this;
        }

        /** Downloads again even when the file exists. */
        public HttpDownloader setForced(boolean forced) {
            this.forced = forced;
            return this;
        }

        public HttpDownloader setListener(ProgressListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Each call makes a new task from the current settings, so the builder can be reused.
         */
        public HttpDownloadTask build() {
            return new HttpDownloadTask(url, emitter, target, forced, listener);
        }
    }
}
