package com.melrizo.player.util;

import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

/**
 * The app's image loading (Glide), tied to the life of the view it loads for.
 */
public final class ImageLoader {

    private ImageLoader() {
    }

    public static RequestManager with(View view) {
        return Glide.with(view);
    }
}
