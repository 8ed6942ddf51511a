package com.renledor.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;

/**
 * The app's label and number typeface. No font ships for it, so it is the system default.
 */
public final class FontHelper {

    private FontHelper() {
    }

    public static Typeface getTypeface(Resources res) {
        // Same shared typeface whatever Resources are passed.
        return Typeface.DEFAULT;
    }

    public static Typeface getTypeface(Context context) {
        return getTypeface(context.getResources());
    }
}
