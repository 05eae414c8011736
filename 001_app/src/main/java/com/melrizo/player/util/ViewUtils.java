package com.melrizo.player.util;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

/**
 * View helpers of the settings dialogs.
 */
public final class ViewUtils {

    private ViewUtils() {
    }

    /** Shows title when one is given, else the layout's own title; hidden when both are empty. */
    public static void setTitle(TextView view, String title) {
        if (!TextUtils.isEmpty(title)) view.setText(title);
        // Reads the view's text after the update, so a title set in the layout keeps the view
        // visible.
        view.setVisibility(TextUtils.isEmpty(view.getText()) ? View.GONE : View.VISIBLE);
    }
}
