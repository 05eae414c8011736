package app.capture;

import com.melrizo.player.vo.Assets;

import java.io.File;

/**
 * Screen capture for screen-capture assets: while running, each captured picture is handed to the
 * listener with its asset. This player has no capture source, so no picture is delivered; start
 * and stop only keep the running state the image slide checks.
 */
public class ScreenCaptureHelper {
    private final Listener listener;
    private Assets asset;

    public ScreenCaptureHelper(Listener listener) {
        this.listener = listener;
    }

    /**
     * Running means an asset was started and not yet stopped; starting again only replaces the
     * asset.
     */
    public boolean isRunning() {
        return asset != null;
    }

    public void start(Assets asset) {
        this.asset = asset;
    }

    /**
     * Stopping when not running changes nothing.
     */
    public void stop() {
        asset = null;
    }

    public interface Listener {
        void onCaptureReady(Assets asset, File localFile);
    }
}
