package com.melrizo.player.util;

import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Fonts of the settings dialogs.
 */
public final class FontUtils {

    private FontUtils() {
    }

    /**
     * Sets the font family on every text view under view, keeping each one's style; a null or empty
     * family leaves the fonts as they are (an unknown family gives the default font).
     */
    public static void applyFont(View view, String family) {
        if (view == null || TextUtils.isEmpty(family)) return;
        // Button and EditText extend TextView, so they are changed too.
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // The current style is passed on, so bold text stays bold in the new family.
            int style = text.getTypeface() != null ? text.getTypeface().getStyle() : Typeface.NORMAL;
            text.setTypeface(Typeface.create(family, style));
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) applyFont(group.getChildAt(i), family);
        }
    }
}
