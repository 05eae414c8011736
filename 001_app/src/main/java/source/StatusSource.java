package source;

import com.melrizo.player.vo.Device;

/** The device state in one word for the info display. */
public class StatusSource {
    public String status(Device device) {
        // Order matters: an unpaired device reads "unpaired" even when its account has also
        // expired.
        if (device == null || !device.isPaired()) return "unpaired";
        if (device.isAccountExpired()) return "expired";
        return device.isAssignment() ? "playing" : "no content";
    }
}
