package app.wiring;

import com.melrizo.player.R;

/**
 * Named layout resource ids the code reads.
 */
public final class LayoutIds2 {

    public static int fragment_display = R.layout.fragment_display;
    public static int image_slide = R.layout.image_slide;
    public static int pdf_slide = R.layout.pdf_slide;
    public static int blank_slide = R.layout.blank_slide;
    public static int error_slide = R.layout.error_slide;

    private LayoutIds2() {
    }
}
