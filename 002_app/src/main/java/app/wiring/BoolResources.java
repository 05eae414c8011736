package app.wiring;

import com.melrizo.player.R;

/**
 * Named boolean resources: build switches read with Resources.getBoolean.
 */
public abstract class BoolResources {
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
}
