/*
 * Builds a slideshow from media on a single SD card, without any server data. The Single's action
 * looks up external storage and returns an error when there is none or more than one. It then
 * reads an optional JSON config from the media root, collects image and video slides from that
 * directory, and sorts them by name. All slides share one locally built DisplayData sized to the
 * screen, with background images and background music turned off.
 */
package app.slide;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;

import app.device.AppPreferences;

import android.content.Context;
import android.text.TextUtils;

import com.melrizo.player.App;
import com.melrizo.player.util.DeviceUtils;
import com.melrizo.player.util.FileUtils;
import com.melrizo.player.view.displaystandalone.DisplayStandaloneSlideData;
import com.melrizo.player.view.main.Rotation;
import com.melrizo.player.view.slide.data.SlideData;
import com.melrizo.player.view.slide.data.StandaloneImageSlideData;
import com.melrizo.player.view.slide.data.StandaloneVideoSlideData;
import com.melrizo.player.vo.DeviceData;
import com.melrizo.player.vo.DisplayData;
import com.melrizo.player.vo.Size;
import com.melrizo.player.vo.StandaloneConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.google.gson.Gson;

import app.factory.FileSlideLoaderBase;

public class StandaloneSlideLoader {

    public Single<DisplayStandaloneSlideData> createSource() {
        return Single.create(this::loadStandaloneSlideData);
    }

    /**
     * All work runs synchronously inside the subscribe action, and the result is dropped if the
     * subscriber has disposed.
     */
    private void loadStandaloneSlideData(SingleEmitter<DisplayStandaloneSlideData> emitter) {
        DisplayStandaloneSlideData data;
        data = loadStandaloneSlides();
        if (!emitter.isDisposed()) {
            emitter.onSuccess(data);
        }
    }

    private DisplayStandaloneSlideData loadStandaloneSlides() {
        DisplayStandaloneSlideData result;
        Context context = App.getInstance().getApplicationContext();

        // Exactly one storage directory is required: zero gives NoSDCard and two or more give
        // MultipleSDCard. An empty slide set later gives FileNotFound.
        List<File> sdcardDirs = FileUtils.getExternalStorageDirs(context, false);
        if (sdcardDirs == null || sdcardDirs.isEmpty()) {
            result = DisplayStandaloneSlideData.error(new DisplayStandaloneSlideData.NoSDCard());
            return result;
        } else if (sdcardDirs.size() > 1){
            result = DisplayStandaloneSlideData.error(new DisplayStandaloneSlideData.MultipleSDCard());
            return result;
        }

        File sdcard = sdcardDirs.get(0);
        File mediaRoot = FileUtils.getMediaRoot(sdcard);
        String dirPath = mediaRoot.getAbsolutePath();
        DisplayData displayData = createDisplayData();
        // A missing or unreadable config falls back to defaults, so config is never null for the
        // loaders below.
        StandaloneConfig config = readConfigOrDefault(mediaRoot);

        List imageSlides = new StandaloneImageLoader(dirPath, displayData, config).loadSlides(context);
        // Images are added first, but the sort below reorders the combined list.
        List slides = new ArrayList(imageSlides);
        slides.addAll(new StandaloneVideoLoader(dirPath, displayData, config).loadSlides(context));

        if (!slides.isEmpty()) {
            // Collections.sort is stable, so slides that compare equal, including those with a
            // null name, keep their image-then-video order.
            Collections.sort(slides, (l, r) -> compareSlides((SlideData) l, (SlideData) r));
            result = DisplayStandaloneSlideData.success(slides);
        } else {
            result = DisplayStandaloneSlideData.error(new DisplayStandaloneSlideData.FileNotFound());
        }

        return result;
    }

    /**
     * Compares names lexicographically and case-sensitively. If either name is null, the pair
     * counts as equal. Example: "b.jpg" against "a.mp4" gives a positive result, so "a.mp4" comes
     * first.
     */
    private static int compareSlides(SlideData l, SlideData r) {
        int result = 0;
        String lname = l.getName();
        String rname = r.getName();
        if (lname != null && rname != null) {
            result = lname.compareTo(rname);
        }
        return result;
    }

    /**
     * Audio stays enabled while background images and background music are off. The size comes
     * from the device's screen.
     */
    private DisplayData createDisplayData() {
        DisplayData displayData = new DisplayData();
        displayData.deviceData = DeviceData.fromLocal();
        displayData.isSupportAudio = true;
        displayData.percentSize = new Size(100f, 100f);
        displayData.size = DeviceUtils.getScreenSize();
        displayData.isSupportBackgroundMusic = false;
        displayData.isSupportBackground = false;
        return displayData;
    }

    private static class StandaloneImageLoader extends FileSlideLoaderBase.ImageLoaderBase {

        protected final DisplayData displayData;
        protected final StandaloneConfig config;

        protected StandaloneImageLoader(String path, DisplayData displayData, StandaloneConfig config) {
            super(path);
            this.displayData = displayData;
            this.config = config;
        }

        @Override
        protected SlideData createImageSlide(File file) {
            // Image scaling, per-image duration and the maximum duration all come from the config.
            return new StandaloneImageSlideData(displayData, file, config.scaleImage, config.getImageDuration(), config.getMaxDuration());
        }
    }

    private static class StandaloneVideoLoader extends FileSlideLoaderBase.VideoLoaderBase {

        protected final DisplayData displayData;
        protected final StandaloneConfig config;

        protected StandaloneVideoLoader(String path, DisplayData displayData, StandaloneConfig config) {
            super(path);
            this.displayData = displayData;
            this.config = config;
        }

        @Override
        protected SlideData createVideoSlide(File file, long time) {
            // Auto-rotation is on only when the app is in video mode and the rotation preference
            // is empty or normal.
            boolean autoRotate = false;

            AppPreferences appPreferences = App.getInstance().appPreferences;
            String rotation = appPreferences.getRotation();
            if (appPreferences.isVideoType() && (TextUtils.isEmpty(rotation) || Rotation.NORMAL.value.equals(rotation))) {
                autoRotate = true;
            }
            return new StandaloneVideoSlideData(displayData, file, config.scaleVideo, autoRotate, config.getMaxDuration());
        }
    }

    /**
     * Matched by exact, case-sensitive file name.
     */
    private static boolean isSettingFile(File file) {
        return file.getName().equals("melrizo-setting-standalone.json");
    }

    private static StandaloneConfig readConfigOrDefault(File mediaRoot) {
        StandaloneConfig result = readConfig(mediaRoot);
        if (result == null) {
            result = new StandaloneConfig();
        }
        return result;
    }

    /**
     * Returns null when the media root has no setting file, when reading gives null, or when
     * listing, reading or parsing throws. Only the first matching file is read.
     */
    public static StandaloneConfig readConfig(File mediaRoot) {
        StandaloneConfig result = null;
        try {
            File[] files = mediaRoot.listFiles(f -> isSettingFile(f));
            if (files != null && files.length > 0) {
                String content = FileUtils.readText(files[0]);
                if (content != null) {
                    Gson gson = new Gson();
                    result = gson.fromJson(content, StandaloneConfig.class);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
