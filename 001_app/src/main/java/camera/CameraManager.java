package camera;

import com.melrizo.player.vo.Device;
import com.melrizo.player.vo.PlayerData;

import datasource.DataSource;

/**
 * The local (camera) content source, for content chosen by what the device's camera sees. No
 * camera detection exists in the program yet, so it offers no data: the main screen falls back to
 * the device's own content. The listener is kept for when detections arrive.
 */
public class CameraManager implements DataSource {
    private final Listener listener;
    private Device device;

    public CameraManager(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void setDevice(Device device) {
        this.device = device;
    }

    @Override
    public PlayerData getPlayerData() {
        // Always null, so callers must take null as no camera content and use the device's own.
        return null;
    }

    @Override
    public void clear() {
        // Only the device is dropped; the listener stays.
        device = null;
    }
}
