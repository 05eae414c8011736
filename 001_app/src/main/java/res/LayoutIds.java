package res;

import com.melrizo.player.R;

/**
 * Named layout resource ids the split screen and the kiosk player read.
 */
public final class LayoutIds {

    public static int fragment_split_screen = R.layout.fragment_split_screen;
    public static int fragmentKioskPlayer = R.layout.fragment_kiosk_player;

    private LayoutIds() {
    }
}
