/*
 * Holds ids for boolean resources as public, non-final static ints: two literal values fixed in
 * source, and named ones copied from R.bool when the class initializes.
 */
package app.wiring;

import com.melrizo.player.R;

/**
 * Resource id constants, named by value.
 */
public abstract class BoolIds {
    /**
     * Not final, so neither can be a switch case label, and a reassignment anywhere changes what
     * every later reader sees.
     */
    public static int bool2131820546 = 2131820546;
    public static int bool2131820547 = 2131820547;

    /**
     * Copied once at class load; after R is regenerated this field follows on rebuild, unlike the
     * two literals above.
     */
    public static int is_esper = R.bool.is_esper;

    /**
     * Named booleans: build switches and setting defaults, read with Resources.getBoolean.
     */
    public static int androidPlayerFlavor = R.bool.androidPlayerFlavor;
    public static int optiKioskFlavor = R.bool.optiKioskFlavor;
    public static int restartByDefault = R.bool.restartByDefault;
    public static int useAericast = R.bool.useAericast;
    public static int has_sync_play = R.bool.has_sync_play;
    public static int has_image_type = R.bool.has_image_type;
    public static int has_text_type = R.bool.has_text_type;
    public static int has_network_type = R.bool.has_network_type;
    public static int check_device_cpu_id = R.bool.check_device_cpu_id;
    public static int esper_enabled = R.bool.esper_enabled;
    public static int show_auto_pairing_url = R.bool.show_auto_pairing_url;
    public static int autoStartDefault = R.bool.autoStartDefault;
    public static int keepOnTopDefault = R.bool.keepOnTopDefault;
    public static int accessCodeDefault = R.bool.accessCodeDefault;
    public static int offlineIndicatorDefault = R.bool.offlineIndicatorDefault;
}
