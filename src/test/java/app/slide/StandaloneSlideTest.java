package app.slide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import com.melrizo.player.App;
import com.melrizo.player.R;
import com.melrizo.player.util.FileUtils;
import com.melrizo.player.view.displaystandalone.DisplayStandaloneSlideData;
import com.melrizo.player.view.displaystandalone.DisplayStandaloneViewModel;
import com.melrizo.player.view.slide.data.SlideData;
import com.melrizo.player.view.slide.data.StandaloneImageSlideData;
import com.melrizo.player.view.slide.data.StandaloneVideoSlideData;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

/** J20: the SD-card slideshow finds the card's images and videos, or says there is no card. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = App.class)
public class StandaloneSlideTest {

    @After
    public void reset() {
        RxJavaPlugins.reset();
    }

    private static DisplayStandaloneViewModel load(App app) {
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        DisplayStandaloneViewModel viewModel = new DisplayStandaloneViewModel(app, app.coreDependencies);
        viewModel.create();
        shadowOf(Looper.getMainLooper()).idle();
        viewModel.destroy();
        return viewModel;
    }

    @Test
    public void noCardGivesTheNoCardMessage() {
        App app = (App) RuntimeEnvironment.getApplication();
        DisplayStandaloneViewModel viewModel = load(app);
        assertTrue(viewModel.showError.get());
        assertEquals(app.getString(R.string.standalone_no_sd_card), viewModel.errorMessage.get());
    }

    @Test
    public void cardImagesAndVideosBecomeSlides() throws Exception {
        App app = (App) RuntimeEnvironment.getApplication();
        // The app's external folder stands in for the card: removable, its volume root the media root.
        File appDir = app.getExternalFilesDirs(null)[0];
        ShadowEnvironment.setExternalStorageRemovable(appDir, true);
        ShadowEnvironment.setExternalStorageState(appDir, Environment.MEDIA_MOUNTED);
        File card = FileUtils.getMediaRoot(appDir);
        card.mkdirs();
        for (String name : new String[]{"b.mp4", "a.jpg", "notes.txt"}) new File(card, name).createNewFile();
        Files.write(new File(card, "melrizo-setting-standalone.json").toPath(),
                "{\"imageDuration\": 5}".getBytes(StandardCharsets.UTF_8));

        DisplayStandaloneSlideData data = new StandaloneSlideLoader().createSource().blockingGet();
        assertEquals(2, data.slide.size());
        assertEquals(5000L, ((StandaloneImageSlideData) data.slide.get(0)).getDuration());
        assertTrue(data.slide.get(1) instanceof StandaloneVideoSlideData);

        DisplayStandaloneViewModel viewModel = load(app);
        List<SlideData> slides = viewModel.slideLiveData.getValue();
        assertEquals("a.jpg", slides.get(0).getName());
        assertEquals("b.mp4", slides.get(1).getName());
    }
}
