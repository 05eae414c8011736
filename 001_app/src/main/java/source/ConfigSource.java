package source;

import com.melrizo.player.vo.Device;

/** The device settings the info display lists: orientation, scale, sync play. */
public class ConfigSource {
    public String config(Device device) {
        // Missing orientation or scale print as nothing after the equals sign.
        if (device == null) return "";
        return "orientation=" + (device.orientation != null ? device.orientation : "")
                + " scale=" + (device.scale != null ? device.scale : "")
                + " syncPlay=" + device.syncPlay;
    }
}
