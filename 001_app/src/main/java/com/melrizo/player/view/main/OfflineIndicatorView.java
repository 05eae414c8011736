/*
 * Shows an offline indicator by inflating a layout resource once at construction and adding it at
 * wrap-content size; the view keeps no state.
 */
package com.melrizo.player.view.main;

import app.wiring.LayoutIds;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class OfflineIndicatorView extends FrameLayout {
    public OfflineIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateIndicator(context);
    }

    private void inflateIndicator(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // attachToRoot is false so the view can be added below with explicit wrap-size parameters.
        View view = inflater.inflate(LayoutIds.offlineIndicator, this, false /* attachToRoot */);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        addView(view, lp);
    }

}
