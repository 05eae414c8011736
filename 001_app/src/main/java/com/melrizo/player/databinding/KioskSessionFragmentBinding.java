package com.melrizo.player.databinding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.databinding.ViewDataBinding;

import com.melrizo.player.R;

/**
 * The views of layout kiosk_session_fragment that KioskSessionFragment reads.
 * Written by hand: data binding generates it in a normal Android build.
 */
public class KioskSessionFragmentBinding extends ViewDataBinding {
    public final FrameLayout container;

    private KioskSessionFragmentBinding(View root) {
        super(root);
        // Looked up once, when bound; findViewById searches the root and its descendants and gives
        // null if none has id container.
        container = root.findViewById(R.id.container);
    }

    public static KioskSessionFragmentBinding bind(View root) {
        return new KioskSessionFragmentBinding(root);
    }
}
