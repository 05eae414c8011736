package com.melrizo.player.databinding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.databinding.ViewDataBinding;

import com.melrizo.player.R;

/**
 * The views of layout web_page_fragment that WebPageFragment reads.
 * Written by hand: data binding generates it in a normal Android build.
 */
public class WebPageFragmentBinding extends ViewDataBinding {
    public final FrameLayout container;

    private WebPageFragmentBinding(View root) {
        super(root);
        // Found once when bound, among root and its descendants; null when no view there has id
        // container.
        container = root.findViewById(R.id.container);
    }

    public static WebPageFragmentBinding bind(View root) {
        return new WebPageFragmentBinding(root);
    }
}
