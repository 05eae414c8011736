package app.kiosk;

import com.melrizo.player.view.kioskplayer.KioskPlayerFragment;

public interface PlayerListener {
    void onPlayerReady(KioskPlayerFragment fragment);
}
