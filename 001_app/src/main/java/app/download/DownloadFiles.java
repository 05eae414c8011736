package app.download;

import app.asset.ProgressListener;

import com.melrizo.player.App;
import com.melrizo.player.util.NameUtils;

import io.reactivex.SingleEmitter;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.FileOutputStream;
import java.util.concurrent.CancellationException;

/**
 * Where downloads land (the app's files dir, "downloads") and the copy loop they share.
 */
final class DownloadFiles {

    private DownloadFiles() {
    }

    /**
     * Created on first use; an IllegalStateException means the dir could neither be found nor
     * made.
     */
    static File directory() {
        File dir = new File(App.getInstance().getFilesDir(), "downloads");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IllegalStateException("Cannot create " + dir);
        }
        return dir;
    }

    /** The local file for a url or path, named after its last path segment. */
    static File target(String url) {
        String name = NameUtils.getFileName(url);
        if (name == null) {
            // A url with no file name is named by its hash in hex, so the same url maps to the
            // same file each time.
            name = Integer.toHexString(url.hashCode());
        }
        return new File(directory(), name);
    }

    /**
     * Copies into a temporary file and renames it, so a half-written file never looks complete.
     * Stops with CancellationException when the emitter is disposed.
     */
    static File copy(InputStream in, File target, SingleEmitter<?> emitter) throws IOException {
        return copy(in, target, emitter, null, -1);
    }

    /** As copy, telling the listener the bytes so far of total (-1 when unknown) after each block. */
    static File copy(InputStream in, File target, SingleEmitter<?> emitter, ProgressListener listener,
            long total) throws IOException {
        long done = 0;
        // The ".part" file sits beside the target, so the final rename stays inside one directory.
        File part = new File(target.getPath() + ".part");
        try (InputStream input = in; OutputStream out = new FileOutputStream(part)) {
            byte[] buffer = new byte[64 * 1024];
            int read;
            while ((read = input.read(buffer)) != -1) {
                // Checked once per 64 KB block, so a disposal stops the copy within one more read.
                if (emitter != null && emitter.isDisposed()) {
                    throw new CancellationException("download cancelled");
                }
                out.write(buffer, 0, read);
                done += read;
                if (listener != null) {
                    // With total unknown (-1 or 0) the fraction stays 0; e.g. 32768 of 65536 bytes
                    // gives 0.5.
                    listener.onProgress(total > 0 ? (float) done / total : 0f, done, total);
                }
            }
        } catch (IOException | RuntimeException e) {
            // Any failure, cancellation included, removes the partial file before rethrowing.
            part.delete();
            throw e;
        }
        // If the old target cannot be deleted, the new copy is dropped and the old file stays.
        if (target.exists() && !target.delete()) {
            part.delete();
            throw new IOException("Cannot replace " + target);
        }
        if (!part.renameTo(target)) {
            part.delete();
            throw new IOException("Cannot rename " + part + " to " + target);
        }
        return target;
    }
}
