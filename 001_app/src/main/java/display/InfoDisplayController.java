package display;

import app.backgroundmusic.AudioOutputManager;

import com.melrizo.player.vo.Device;

import core.CoreDependencies;
import source.DisplaySource;

/**
 * The device's info display: on each device change it writes the device name, state, time,
 * settings, audio output and app version into the store, one item per line.
 */
public class InfoDisplayController {
    private final DisplayStore store;
    private final DisplaySource source;
    private final AppSettings settings;
    private final AudioOutputManager audioOutputs;

    public InfoDisplayController(CoreDependencies coreDependencies, DisplayStore store, DisplaySource source,
                             AppSettings settings, AudioOutputManager audioOutputs) {
        this.store = store;
        this.source = source;
        this.settings = settings;
        this.audioOutputs = audioOutputs;
    }

    /** The device is read through the source's supplier; the argument says that it changed. */
    public void applyDevice(Device device) {
        DisplaySource.Info info = source.read();
        // A null device name becomes an empty first line, so the line order stays fixed: name,
        // status, time, config, audio, version. The time uses the default time zone, for example
        // 14:05, and Locale.US keeps its digits ASCII.
        store.save((info.deviceName != null ? info.deviceName : "") + "\n"
                + info.status + "\n"
                + new java.text.SimpleDateFormat("HH:mm", java.util.Locale.US).format(new java.util.Date(info.time)) + "\n"
                + info.config + "\n"
                + "audio=" + audioOutputs.getCurrentOutputName() + "\n"
                + "version=" + settings.getAppVersion());
    }

    /** Empties the display. */
    public void release() {
        store.save("");
    }
}
