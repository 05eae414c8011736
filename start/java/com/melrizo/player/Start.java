package com.melrizo.player;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.melrizo.player.util.FileUtils;
import com.melrizo.player.view.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The program's start under Robolectric (not a test): App and MainActivity run with the main looper
 * turning in step with real time for start.seconds, and a PNG of the screen is written at each time
 * in start.shots (seconds, comma-separated) and at the end. Run it with build/start.sh. The app's
 * preferences and files are kept in start.state between runs, as a device keeps its storage; the
 * files of the folder start.card, when given, are on an SD card (for standalone mode).
 * The stand-in server is the device's network here: while the app's server does not answer, the
 * device is told it is offline (connectivity broadcast), and online again when it answers. Web
 * pages run in {@link StartWebView}.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Start.LocalApp.class, shadows = StartWebView.class)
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
        String card = System.getProperty("start.card", "");
        if (!card.isEmpty()) {
            // The app's external folder stands for an SD card holding the given folder's files.
            File dir = App.getInstance().getExternalFilesDirs(null)[0];
            ShadowEnvironment.setExternalStorageRemovable(dir, true);
            ShadowEnvironment.setExternalStorageState(dir, Environment.MEDIA_MOUNTED);
            copy(new File(card), FileUtils.getMediaRoot(dir));
        }
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        View screen = controller.get().getWindow().getDecorView();
        long start = System.currentTimeMillis();
        ServerLink link = new ServerLink();
        for (long now = 0; now < seconds * 1000; now = System.currentTimeMillis() - start) {
            link.check(now);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
            if (!shots.isEmpty() && now >= shots.get(0)) {
                screenshot(screen, new File(out, "screen-" + (shots.remove(0) / 1000) + "s.png"));
            }
        }
        screenshot(screen, new File(out, "screen.png"));
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(500);
        for (String dir : STATE_DIRS) {
            copy(new File(App.getInstance().getDataDir(), dir), new File(STATE, dir));
        }
    }

    /** Tells the app the network is lost while its server does not answer (checked each second). */
    private static class ServerLink {
        private final ConnectivityManager manager =
                (ConnectivityManager) App.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        private final NetworkInfo online = manager.getActiveNetworkInfo();
        private boolean up = true;
        private long checked = -1000;

        void check(long now) {
            if (now - checked < 1000) return;
            checked = now;
            URI uri = URI.create(App.getInstance().serverConfigManager.getDomain());
            boolean answers;
            try (Socket socket = new Socket()) {
                socket.connect(new InetSocketAddress(uri.getHost(), uri.getPort() > 0 ? uri.getPort() : 80), 300);
                answers = true;
            } catch (java.io.IOException e) {
                answers = false;
            }
            if (answers == up) return;
            up = answers;
            System.out.println("start: server " + uri + (up ? " answers, online" : " does not answer, offline"));
            shadowOf(manager).setActiveNetworkInfo(up ? online : ShadowNetworkInfo.newInstance(
                    NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                    NetworkInfo.State.DISCONNECTED));
            App.getInstance().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    private static final File STATE = new File(System.getProperty("start.state", "target/start-state")).getAbsoluteFile();
    private static final String[] STATE_DIRS = {"shared_prefs", "files"};

    private static void copy(File from, File to) throws java.io.IOException {
        if (from.isDirectory()) {
            to.mkdirs();
            for (File child : from.listFiles()) copy(child, new File(to, child.getName()));
        } else if (from.isFile()) {
            java.nio.file.Files.copy(from.toPath(), to.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        }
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

    /**
     * The app as tests start it, with its preferences and files restored from the last run first and
     * its server address from start.server (build/start.sh's stand-in) when given.
     */
    public static class LocalApp extends LocalServerApp {
        @Override
        public void onCreate() {
            serverUrl = System.getProperty("start.server", serverUrl);
            try {
                for (String dir : STATE_DIRS) copy(new File(STATE, dir), new File(getDataDir(), dir));
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
            super.onCreate();
        }
    }
}
