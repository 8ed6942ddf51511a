package com.renledor.base.image;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

/**
 * Loads images into views asynchronously, through Glide.
 */
public final class ImageLoader {

    private ImageLoader() {
    }

    public static RequestManager with(Context context) {
        // Glide ties the requests to the lifecycle of the given context.
        return Glide.with(context);
    }
}
