/*
 * Turns the regular files of one folder into slides. loadSlides lists the folder, keeps files
 * whose lowercased extension appears in extensions(), and calls createSlide on each, dropping null
 * results. ImageLoaderBase and VideoLoaderBase fix the extension lists and narrow createSlide to
 * createImageSlide or createVideoSlide; the video base first reads each file's duration.
 * Subclasses supply only the final slide construction.
 */
package app.factory;

import android.content.Context;
import android.media.MediaMetadataRetriever;

import com.melrizo.player.view.slide.data.SlideData;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Slides made from the media files of one folder: each loader lists the files with its
 * extensions and makes a slide of each.
 */
public abstract class FileSlideLoaderBase {
    protected final String path;

    protected FileSlideLoaderBase(String path) {
        this.path = path;
    }

    protected abstract List<String> extensions();

    protected abstract SlideData createSlide(Context context, File file);

    public List<SlideData> loadSlides(Context context) {
        List<SlideData> slides = new ArrayList<>();
        // listFiles returns null when the path is not a readable directory, and an empty list
        // comes back in that case. The slide order follows listFiles, which guarantees no order.
        File[] files = new File(path).listFiles();
        if (files == null) return slides;
        for (File file : files) {
            // Subdirectories are skipped, not searched. extensions() is called once per file, so
            // subclasses should return a fixed list.
            if (file.isFile() && extensions().contains(extension(file))) {
                SlideData slide = createSlide(context, file);
                if (slide != null) slides.add(slide);
            }
        }
        return slides;
    }

    private static String extension(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        // Takes the text after the last dot, lowercased with Locale.US so the device locale cannot
        // change the letters. For example, "PHOTO.JPG" gives "jpg", "a.tar.gz" gives "gz", and
        // "readme" gives "", which matches no list.
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.US);
    }

    /** Image files: jpg, jpeg, png, gif, bmp, webp. */
    public abstract static class ImageLoaderBase extends FileSlideLoaderBase {
        /**
         * The extensions are lowercase and dot-free to match what extension() returns.
         */
        private static final List<String> EXTENSIONS = Arrays.asList("jpg", "jpeg", "png", "gif", "bmp", "webp");

        protected ImageLoaderBase(String path) {
            super(path);
        }

        @Override
        protected List<String> extensions() {
            return EXTENSIONS;
        }

        @Override
        protected SlideData createSlide(Context context, File file) {
            return createImageSlide(file);
        }

        protected abstract SlideData createImageSlide(File file);
    }

    /** Video files: mp4, m4v, mkv, webm, 3gp, mov; each with its length in ms (0 when unknown). */
    public abstract static class VideoLoaderBase extends FileSlideLoaderBase {
        private static final List<String> EXTENSIONS = Arrays.asList("mp4", "m4v", "mkv", "webm", "3gp", "mov");

        protected VideoLoaderBase(String path) {
            super(path);
        }

        @Override
        protected List<String> extensions() {
            return EXTENSIONS;
        }

        @Override
        protected SlideData createSlide(Context context, File file) {
            return createVideoSlide(file, lengthMillis(file));
        }

        protected abstract SlideData createVideoSlide(File file, long time);

        /**
         * Returns METADATA_KEY_DURATION in ms. It returns 0 when the tag is missing or
         * setDataSource throws. NumberFormatException is a RuntimeException, so a non-numeric
         * value also gives 0. The retriever is released in finally, and any exception from release
         * is swallowed so it cannot replace the result.
         */
        private static long lengthMillis(File file) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(file.getAbsolutePath());
                String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                return duration != null ? Long.parseLong(duration) : 0;
            } catch (RuntimeException e) {
                return 0;
            } finally {
                try {
                    retriever.release();
                } catch (Exception ignored) {
                }
            }
        }
    }
}
