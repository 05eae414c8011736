package datasource;

import com.melrizo.player.vo.Device;
import com.melrizo.player.vo.PlayerData;

/**
 * A source of player data that can replace the device's own content on the main screen. The
 * listener hears when the data the source offers changes.
 */
public interface DataSource {

    /**
     * Told the new data whenever what the source offers changes.
     */
    interface Listener {
        void onPlayerDataChanged(PlayerData playerData);
    }

    void setDevice(Device device);

    /** The data to show now, or null when this source has none. */
    PlayerData getPlayerData();

    void clear();
}
