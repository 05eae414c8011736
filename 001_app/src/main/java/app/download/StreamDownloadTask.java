/*
 * Copies a local source into the app's storage and reports the outcome as an AssetDownload. open()
 * uses the ContentResolver for content:, file: and android.resource: uris, and treats anything
 * else as a plain path for FileInputStream. execute() reuses a non-empty copy at
 * DownloadFiles.target(source) unless forced; otherwise it copies through DownloadFiles.copy with
 * the emitter. StreamDownloader holds the source and emitter, takes the forced flag and builds the
 * task.
 */
package app.download;

import android.net.Uri;

import com.melrizo.player.App;

import io.reactivex.SingleEmitter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.CancellationException;

/**
 * Copies a non-http source (a content:// or file:// uri, or a plain file path) into the app's
 * files dir. Unless forced, a file already copied is reused.
 */
public class StreamDownloadTask implements Downloader {

    private final String source;
    private final SingleEmitter<?> emitter;
    private final boolean forced;

    StreamDownloadTask(String source, SingleEmitter<?> emitter, boolean forced) {
        this.source = source;
        this.emitter = emitter;
        this.forced = forced;
    }

    /**
     * The prefix test is case-sensitive, so "CONTENT:..." is opened as a file path.
     */
    private InputStream open() throws IOException {
        if (source.startsWith("content:") || source.startsWith("file:") || source.startsWith("android.resource:")) {
            InputStream in = App.getInstance().getContentResolver().openInputStream(Uri.parse(source));
            // openInputStream may return null when a provider gives no stream. Throwing
            // FileNotFoundException here sends that case to the false failure in execute().
            if (in == null) {
                throw new FileNotFoundException(source);
            }
            return in;
        }
        return new FileInputStream(source);
    }

    @Override
    public AssetDownload execute() {
        try {
            // The copy's location comes from the source string alone, so the check below finds an
            // earlier copy of the same source.
            File target = DownloadFiles.target(source);
            if (!forced && target.isFile() && target.length() > 0) {
                return AssetDownload.success(target);
            }
            // open() runs only when a copy is needed, so a reused copy never touches the source.
            return AssetDownload.success(DownloadFiles.copy(open(), target, emitter));
        } catch (FileNotFoundException e) {
            // A missing source stays missing.
            return AssetDownload.failure(e, false);
        } catch (CancellationException e) {
            // This clause must stay above the RuntimeException one, because CancellationException
            // is a subclass of it.
            return AssetDownload.failure(e, false);
        } catch (IOException e) {
            // FileNotFoundException is also an IOException, which is why its clause comes first.
            // Other I/O errors, such as a read failing mid-copy, give true.
            return AssetDownload.failure(e, true);
        } catch (RuntimeException e) {
            return AssetDownload.failure(e, false);
        }
    }

    public static class StreamDownloader {
        private final String source;
        private final SingleEmitter<?> emitter;
        private boolean forced;

        public StreamDownloader(String source, SingleEmitter<?> emitter) {
            this.source = source;
            this.emitter = emitter;
        }

        /** Copies again even when a copy exists. */
        public StreamDownloader setForced(boolean forced) {
            this.forced = forced;
            return this;
        }

        public StreamDownloadTask build() {
            return new StreamDownloadTask(source, emitter, forced);
        }
    }
}
