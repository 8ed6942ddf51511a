package com.renledor.util;

import android.view.View;

/**
 * Guards for the show and hide animations.
 */
public final class ViewAnimUtils {

    private ViewAnimUtils() {
    }

    /** The view shows: a hide animation may run. */
    public static boolean isVisible(View view) {
        return view.getVisibility() == View.VISIBLE;
    }

    /** The view is gone or invisible: a show animation may run. */
    public static boolean isHidden(View view) {
        // INVISIBLE and GONE both count as hidden.
        return !isVisible(view);
    }

    public static boolean canAnimate(View view) {
        // True only while hidden, so a show animation never runs on a view already shown.
        return isHidden(view);
    }
}
