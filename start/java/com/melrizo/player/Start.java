package com.melrizo.player;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.melrizo.player.view.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The program's start under Robolectric (not a test): App and MainActivity run with the main looper
 * turning in step with real time for start.seconds, and a PNG of the screen is written at each time
 * in start.shots (seconds, comma-separated) and at the end. Run it with build/start.sh.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void run() throws Exception {
        long seconds = Long.getLong("start.seconds", 20);
        File out = new File(System.getProperty("start.out", "target/screens"));
        out.mkdirs();
        List<Long> shots = new ArrayList<>();
        for (String s : System.getProperty("start.shots", "").split(",")) {
            if (!s.trim().isEmpty()) shots.add(Long.parseLong(s.trim()) * 1000);
        }
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        View screen = controller.get().getWindow().getDecorView();
        long start = System.currentTimeMillis();
        for (long now = 0; now < seconds * 1000; now = System.currentTimeMillis() - start) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
            if (!shots.isEmpty() && now >= shots.get(0)) {
                screenshot(screen, new File(out, "screen-" + (shots.remove(0) / 1000) + "s.png"));
            }
        }
        screenshot(screen, new File(out, "screen.png"));
        controller.pause().stop().destroy();
    }

    private static void screenshot(View view, File file) throws Exception {
        view.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1280, 720);
        Bitmap bitmap = Bitmap.createBitmap(1280, 720, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream stream = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("screenshot: " + file.getPath());
    }
}
