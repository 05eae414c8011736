package app.wiring;

import com.melrizo.player.R;

/**
 * Named view ids the dialogs compare or find: the radio buttons of the dialog layouts and the
 * text views of item_storage.
 */
public final class RadioIds {

    public static int every_hour = R.id.every_hour;
    public static int every_day = R.id.every_day;
    public static int layout_turn_off = R.id.layout_turn_off;
    public static int rbProduction = R.id.rbProduction;
    public static int rbDevelop = R.id.rbDevelop;
    public static int rbBeta = R.id.rbBeta;
    public static int rbQa = R.id.rbQa;
    public static int rbSandbox = R.id.rbSandbox;
    public static int rbHostList = R.id.rbHostList;
    public static int rbHostIp = R.id.rbHostIp;
    public static int rbHostOff = R.id.rbHostOff;
    public static int experimental = R.id.experimental;
    public static int tvStorageType = R.id.tvStorageType;
    public static int tvStoragePath = R.id.tvStoragePath;
    public static int tvStorageUsed = R.id.tvStorageUsed;
    public static int tvStorageAvailable = R.id.tvStorageAvailable;
    public static int image_view = R.id.image_view;
    public static int placeholder_container = R.id.placeholder_container;
    public static int placeholder_text = R.id.placeholder_text;
    public static int pdf_image_view = R.id.pdf_image_view;
    public static int error_text = R.id.error_text;

    private RadioIds() {
    }
}
