package remote;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.melrizo.player.vo.Device;
import com.melrizo.player.vo.DeviceRestV5;
import com.melrizo.player.vo.PlayerData;

import config.ConfigStore;
import datasource.DataSource;

/**
 * Content set by remote control: while the device's remoteControl feature is on, the content is
 * the one in the latest server config (the stored device V5 JSON), not the device's own.
 */
public class RemoteDataSource implements DataSource {
    private final ConfigStore configStore;
    private final Listener listener;
    private Device device;
    private String lastJson;

    public RemoteDataSource(ConfigStore configStore, Listener listener) {
        this.configStore = configStore;
        this.listener = listener;
    }

    /** The listener hears about a change of remote control or of the remote content. */
    @Override
    public void setDevice(Device device) {
        boolean wasOn = isRemoteControl(this.device);
        this.device = device;
        // Null while remote control is off, so turning it off resets lastJson and a later
        // switch-on compares against null.
        String json = isRemoteControl(device) ? configJson() : null;
        // Notifies when remote control turns on or off, or while on when the stored JSON differs
        // from the last one seen.
        if (wasOn != isRemoteControl(device) || !TextUtils.equals(json, lastJson)) {
            lastJson = json;
            listener.onPlayerDataChanged(getPlayerData());
        }
    }

    @Override
    public PlayerData getPlayerData() {
        // Reads the store anew on every call, so it may see newer JSON than lastJson.
        if (!isRemoteControl(device)) return null;
        String json = configJson();
        if (TextUtils.isEmpty(json)) return null;
        try {
            DeviceRestV5 config = new Gson().fromJson(json, DeviceRestV5.class);
            return config != null ? config.convertToDevice().getPlayerData() : null;
        } catch (RuntimeException e) {
            return null; // not a device config
        }
    }

    @Override
    public void clear() {
        // After clear, a setDevice with remote control off does not notify: wasOn is false and
        // both JSON values are null.
        device = null;
        lastJson = null;
    }

    private String configJson() {
        Object value = configStore.load();
        return value != null ? value.toString() : null;
    }

    private static boolean isRemoteControl(Device device) {
        return device != null && device.feature != null && device.feature.remoteControl;
    }
}
