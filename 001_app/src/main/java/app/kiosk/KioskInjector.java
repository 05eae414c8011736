/*
 * One-method hook: inject receives a KioskPlayerFragment to act on.
 */
package app.kiosk;

import com.melrizo.player.view.kioskplayer.KioskPlayerFragment;

public interface KioskInjector {
    void inject(KioskPlayerFragment fragment);
}
