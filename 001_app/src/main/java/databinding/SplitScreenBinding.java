/*
 * Looks up the split-screen fragment's two views, the split-screen view and the kiosk view, from
 * the inflated layout and keeps them as fields.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melrizo.player.R;
import com.melrizo.player.view.main.KioskView;
import com.melrizo.player.view.splitscreen.SplitScreenView;

/**
 * The views of res/layout/fragment_split_screen.xml, bound by hand.
 */
public class SplitScreenBinding {
    public final View root;
    public final SplitScreenView splitScreenView;
    public final KioskView kioskView;

    private SplitScreenBinding(View root) {
        this.root = root;
        splitScreenView = root.findViewById(R.id.split_screen_view);
        kioskView = root.findViewById(R.id.kiosk_view);
    }

    /**
     * With attach true the inflater returns the parent, so root is then the parent and the views
     * are looked up inside it.
     */
    public static SplitScreenBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attach) {
        return new SplitScreenBinding(inflater.inflate(R.layout.fragment_split_screen, parent, attach));
    }

    public View getRoot() {
        return root;
    }
}
