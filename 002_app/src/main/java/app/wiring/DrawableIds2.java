package app.wiring;

import com.melrizo.player.R;

/**
 * Named drawable resource ids the code reads.
 */
public final class DrawableIds2 {

    public static int offline_image = R.drawable.offline_image;
    public static int offline_background = R.drawable.offline_background;

    private DrawableIds2() {
    }
}
