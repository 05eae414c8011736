package app.wiring;

import com.melrizo.player.R;

/**
 * Named drawable resource ids the code reads.
 */
public final class DrawableIds2 {

    public static int offline_image = R.drawable.offline_image;
    public static int offline_background = R.drawable.offline_background;
    public static int control_button_background = R.drawable.control_button_background;
    public static int ic_previous = R.drawable.ic_previous;
    public static int ic_next = R.drawable.ic_next;
    public static int ic_play = R.drawable.ic_play;
    public static int ic_pause = R.drawable.ic_pause;

    private DrawableIds2() {
    }
}
