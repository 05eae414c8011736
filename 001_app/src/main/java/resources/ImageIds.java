package resources;

import com.melrizo.player.R;

/**
 * Named drawable ids of the app's built-in images.
 */
public final class ImageIds {

    /** The default "powered by" logo. */
    public static int poweredByLogo = R.drawable.powered_by_logo;

    /** The kiosk's touch icon when none is downloaded. */
    public static int kioskTouchIcon = R.drawable.kiosk_touch_icon;

    private ImageIds() {
    }
}
