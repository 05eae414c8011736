package app.wiring;

import com.melrizo.player.R;

/**
 * Named string resource ids the code reads (res/values/strings_main.xml).
 */
public final class StringIds2 {

    public static int app_version_latest = R.string.app_version_latest;
    public static int audio_output_disconnected = R.string.audio_output_disconnected;
    public static int auto_pair_failed = R.string.auto_pair_failed;
    public static int auto_update_time_text = R.string.auto_update_time_text;
    public static int auto_update_type_text = R.string.auto_update_type_text;
    public static int confirmMessage = R.string.confirmMessage;
    public static int device_request_failed = R.string.device_request_failed;
    public static int device_request_forbidden = R.string.device_request_forbidden;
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

    private StringIds2() {
    }
}
