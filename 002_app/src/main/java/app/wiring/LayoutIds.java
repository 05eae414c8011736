/*
 * Holds layout resource ids, four as literal ints and the rest copied from R.layout at class
 * initialization, all as public non-final statics.
 */
package app.wiring;

import com.melrizo.player.R;

/**
 * Resource id constants, named by value.
 */
public abstract class LayoutIds {
    /**
     * The literals run 2130903040 to 2130903042 and then 2130903044; being literals, they do not
     * change when R is regenerated.
     */
    public static int layout2130903040 = 2130903040;
    public static int layout2130903041 = 2130903041;
    public static int layout2130903042 = 2130903042;
    public static int layout2130903044 = 2130903044;

    /**
     * Named layouts.
     */
    public static int videoFragmentLayout = R.layout.video_fragment;
    /**
     * Some field names are camelCase where the resource is snake_case, as videoViewLayout for
     * video_view, while fields further down keep the resource name exactly, as auto_update.
     */
    public static int videoViewLayout = R.layout.video_view;
    public static int videoViewAltLayout = R.layout.video_view_alt;
    public static int offlineIndicator = R.layout.offline_indicator;
    public static int auto_update = R.layout.auto_update;
    public static int delay = R.layout.delay;
    public static int dialogAudioOutput = R.layout.dialog_audio_output;
    public static int dialogConfig = R.layout.dialog_config;
    public static int dialogConfirm = R.layout.dialog_confirm;
    public static int dialogHost = R.layout.dialog_host;
    public static int dialogInput = R.layout.dialog_input;
    public static int dialogMessage = R.layout.dialog_message;
    public static int dialogStorage = R.layout.dialog_storage;
    public static int hour_update = R.layout.hour_update;
    public static int interval = R.layout.interval;
    public static int itemStorage = R.layout.item_storage;
    public static int message = R.layout.message;
    public static int player_mode = R.layout.player_mode;
    public static int text_input = R.layout.text_input;
    public static int time_window = R.layout.time_window;
    public static int fragment_display = R.layout.fragment_display;
    public static int native_web_slide = R.layout.native_web_slide;
    public static int video_slide = R.layout.video_slide;
    public static int image_slide = R.layout.image_slide;
    public static int pdf_slide = R.layout.pdf_slide;
    public static int blank_slide = R.layout.blank_slide;
    public static int error_slide = R.layout.error_slide;
    public static int fragment_split_screen = R.layout.fragment_split_screen;
    /**
     * fragmentKioskPlayer maps to fragment_kiosk_player; because these fields are not final, they
     * cannot be case labels when code picks a layout in a switch.
     */
    public static int fragmentKioskPlayer = R.layout.fragment_kiosk_player;
}
