/*
 * Starts the app through DisplayServer in standalone mode and watches the main activity's content
 * frame: first for the no-card error text, then, once files are on a removable volume, for the
 * slide sequence. await waits for a condition, and play is given the slide durations in
 * milliseconds.
 */
package app.slide;

import static com.melrizo.player.DisplayServer.await;
import static com.melrizo.player.DisplayServer.play;
import static com.melrizo.player.DisplayServer.slideName;
import static org.junit.Assert.assertEquals;

import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.melrizo.player.App;
import com.melrizo.player.DisplayServer;
import com.melrizo.player.LocalServerApp;
import com.melrizo.player.R;
import com.melrizo.player.util.FileUtils;
import com.melrizo.player.view.displaystandalone.StandaloneVideoSlideFragment;
import com.melrizo.player.view.main.MainActivity;
import com.melrizo.player.view.main.VideoView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * J20 from the program's start in standalone mode: with no card the no-card message shows; a card
 * put in is found on the retry, and its images and videos (not other files) play in turn, for the
 * times its settings file gives.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = LocalServerApp.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StandaloneSlideTest {
    private MainActivity activity;

    private Fragment slide() {
        return DisplayServer.slide(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame));
    }

    /**
     * Returns the error text only while its view is visible, so null means no message shows,
     * whether the view is absent or hidden.
     */
    private String error() {
        TextView text = activity.findViewById(R.id.content_frame).findViewById(R.id.error_text);
        return text != null && text.getVisibility() == View.VISIBLE ? text.getText().toString() : null;
    }

    @Test
    public void cardSlidesPlayInTurnOrNoCardMessageShows() throws Exception {
        DisplayServer server = new DisplayServer();
        try {
            // Set before start, so the activity is in standalone mode from its first screen.
            App.getInstance().appPreferences.setStandaloneMode(true);
            activity = server.start(null);
            await(() -> activity.getString(R.string.standalone_no_sd_card).equals(error()));

            // The app's external folder stands in for the card: removable, its volume root the media root.
            File appDir = activity.getExternalFilesDirs(null)[0];
            // The folder must be both removable and mounted to be taken for a card on the retry.
            ShadowEnvironment.setExternalStorageRemovable(appDir, true);
            ShadowEnvironment.setExternalStorageState(appDir, Environment.MEDIA_MOUNTED);
            // Files go into the media root of that volume, not into the app folder itself.
            File card = FileUtils.getMediaRoot(appDir);
            Files.copy(new File(DisplayServer.FILES, "welcome.png").toPath(), new File(card, "a.png").toPath());
            // Only this file's path is checked later, so a few bytes are enough.
            Files.write(new File(card, "b.mp4").toPath(), new byte[]{0, 0, 0, 24});
            // An empty text file, which must never appear as a slide.
            new File(card, "notes.txt").createNewFile();
            // The 2 and 3 here match the play(2000) and play(3000) steps below that move past the
            // image and then the video.
            Files.write(new File(card, "melrizo-setting-standalone.json").toPath(),
                    "{\"imageDuration\": 2, \"maxDuration\": 3}".getBytes(StandardCharsets.UTF_8));

            await(() -> "a.png".equals(slideName(slide())));
            assertEquals(null, error());
            play(2000);
            // The video view is added inside the fragment after it appears, so the wait also needs
            // a child view.
            await(() -> slide() instanceof StandaloneVideoSlideFragment && ((ViewGroup) slide().getView()).getChildCount() > 0);
            VideoView video = (VideoView) ((ViewGroup) slide().getView()).getChildAt(0);
            assertEquals(new File(card, "b.mp4").getAbsolutePath(),
                    video.getPlayer().getCurrentMediaItem().localConfiguration.uri.toString());
            // After the video's time, the sequence wraps back to the image.
            play(3000);
            assertEquals("a.png", slideName(slide()));
        } finally {
            // Runs even when an assertion fails, so the server never stays up.
            server.shutdown();
        }
    }
}
