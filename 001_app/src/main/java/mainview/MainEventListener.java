package mainview;

import com.melrizo.player.vo.AppConfig;
import com.melrizo.player.vo.Device;
import com.melrizo.player.vo.PlayerData;
import com.melrizo.player.vo.PowerByMelriZo;

/**
 * What the main view model asks of the main screen.
 */
public interface MainEventListener {
    /**
     * Each method is a one-way request to the screen, and no result flows back through this
     * interface.
     */
    void showLoading();

    void hideLoading();

    /** Shows the content; poweredBy is null when the device hides the logo. */
    void showContent(boolean isCurrentFragment, PlayerData data, PowerByMelriZo poweredBy);

    void showAccountExpired();

    /** A placeholder for the device's name; placeholder is the string resource of its text. */
    void showPlaceholder(String deviceName, boolean isOffline, int placeholder);

    void showNoContent();

    void showVersionMessage(String message);

    void onAppConfigUpdated(AppConfig config);

    void onDeviceUpdated(Device device);

    void setOrientation(String orientation);

    void setDownloadingStatusEnabled(boolean enabled);

    void setOfflineIndicatorEnabled(boolean enabled);

    void showDisplayTitle(String title);

    void onUserIdSaved();

    void openUrl(String url, boolean autoPlay);

    void showScreenShare(String url);

    void hideScreenShare();

    void refreshView();

    void resetView();
}
