/*
 * Holds string resource ids, some as literal ints and some copied from R.string when the class
 * initializes. All fields are public and not final, so a reassignment anywhere is seen by every
 * later reader.
 */
package app.wiring;

import com.melrizo.player.R;

/**
 * Resource id constants, named by value.
 */
public abstract class StringIds {
    /**
     * The first four literals are spread apart (2131099682, 2131099705, 2131099710 and
     * 2131099777), while the next nine form one consecutive run.
     */
    public static int string2131099682 = 2131099682;
    public static int string2131099705 = 2131099705;
    public static int string2131099710 = 2131099710;
    public static int string2131099777 = 2131099777;
    public static int string2131100462 = 2131100462;
    public static int string2131100463 = 2131100463;
    public static int string2131100464 = 2131100464;
    public static int string2131100465 = 2131100465;
    public static int string2131100466 = 2131100466;
    public static int string2131100467 = 2131100467;
    public static int string2131100468 = 2131100468;
    public static int string2131100469 = 2131100469;
    public static int string2131100470 = 2131100470;
    /**
     * 2131100486 stands alone after the run that ends at 2131100470; literals like this stay fixed
     * even when R is regenerated.
     */
    public static int string2131100486 = 2131100486;

    /**
     * Named strings (res/values/strings_main.xml).
     */
    public static int app_version_latest = R.string.app_version_latest;
    public static int audio_output_disconnected = R.string.audio_output_disconnected;
    public static int auto_pair_failed = R.string.auto_pair_failed;
    public static int auto_update_time_text = R.string.auto_update_time_text;
    public static int auto_update_type_text = R.string.auto_update_type_text;
    /**
     * confirmMessage, errorDelay, hostAuto and hostNone use camelCase resource names while the
     * rest are snake_case; each field in this block matches its R.string name exactly.
     */
    public static int confirmMessage = R.string.confirmMessage;
    public static int device_request_failed = R.string.device_request_failed;
    public static int device_request_forbidden = R.string.device_request_forbidden;
    /**
     * These hold ids only; the pattern text comes from the resource, so format arguments passed
     * with it must match that text, not anything in this class.
     */
    public static int download_count_format = R.string.download_count_format;
    public static int download_size_format = R.string.download_size_format;
    public static int downloading_metadata = R.string.downloading_metadata;
    public static int duration_error = R.string.duration_error;
    public static int errorDelay = R.string.errorDelay;
    public static int file_missing_hint = R.string.file_missing_hint;
    public static int file_missing_message = R.string.file_missing_message;
    public static int file_pending_message = R.string.file_pending_message;
    public static int hostAuto = R.string.hostAuto;
    public static int hostNone = R.string.hostNone;
    public static int image_load_failed = R.string.image_load_failed;
    public static int image_load_failed_hint = R.string.image_load_failed_hint;
    public static int image_load_failed_message = R.string.image_load_failed_message;
    public static int interval_error = R.string.interval_error;
    public static int interval_timer_error = R.string.interval_timer_error;
    public static int loading_cached_content = R.string.loading_cached_content;
    public static int low_memory_warning = R.string.low_memory_warning;
    public static int network_connected = R.string.network_connected;
    public static int no_network_connection = R.string.no_network_connection;
    public static int preparing_content = R.string.preparing_content;
}
