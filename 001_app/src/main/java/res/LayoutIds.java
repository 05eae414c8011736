package res;

import com.melrizo.player.R;

/**
 * Named layout resource ids the split screen reads.
 */
public final class LayoutIds {

    public static int fragment_split_screen = R.layout.fragment_split_screen;

    private LayoutIds() {
    }
}
