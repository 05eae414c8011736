package com.melrizo.player.util.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/** The image view of a PDF page; pages are set as bitmaps one after another. */
public class ImageViewRecyclable extends AppCompatImageView {

    /**
     * The (Context, AttributeSet) constructor lets the view be inflated from a layout.
     */
    public ImageViewRecyclable(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
