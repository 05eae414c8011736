package app.wiring;

import com.melrizo.player.R;

/**
 * Named layout resource ids the code reads.
 */
public final class LayoutIds2 {

    public static int videoFragmentLayout = R.layout.video_fragment;
    public static int videoViewLayout = R.layout.video_view;
    public static int videoViewAltLayout = R.layout.video_view_alt;
    public static int offlineIndicator = R.layout.offline_indicator;

    private LayoutIds2() {
    }
}
