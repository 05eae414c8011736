package app.wiring;

import com.melrizo.player.R;

/**
 * Resource id constants, named by value.
 */
public abstract class BoolIds {
    /**
     * These two plain int ids are adjacent in value. They are not final, so they cannot be used as
     * case labels.
     */
    public static int bool2131820546 = 2131820546;
    public static int bool2131820547 = 2131820547;

    public static int is_esper = R.bool.is_esper;
}
