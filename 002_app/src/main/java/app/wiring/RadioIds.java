package app.wiring;

import com.melrizo.player.R;

/**
 * Named view ids the code reads.
 */
public final class RadioIds {

    public static int image_view = R.id.image_view;
    public static int placeholder_container = R.id.placeholder_container;
    public static int placeholder_text = R.id.placeholder_text;
    public static int pdf_image_view = R.id.pdf_image_view;
    public static int error_text = R.id.error_text;

    private RadioIds() {
    }
}
