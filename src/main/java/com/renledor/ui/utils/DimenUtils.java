/*
 * Every lookup uses ContextHolder's application Context, so these helpers need no Activity but
 * only work after the holder is initialised. The screen size comes from that Context's display
 * metrics, and VideoTimeline sizes its renderer with it.
 */
package com.renledor.ui.utils;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import com.renledor.video.R;
import com.ucweb.common.util.ContextHolder;

/**
 * Resource and screen lookups on the application Context.
 */
public final class DimenUtils {

    private DimenUtils() {
    }

    public static Context getContext() {
        return ContextHolder.getContext();
    }

    /** The dimension in whole pixels. */
    public static int getDimen(int resId) {
        // getDimensionPixelSize rounds to whole pixels and gives a nonzero size at least 1 px.
        return getContext().getResources().getDimensionPixelSize(resId);
    }

    /** The dimension in pixels, unrounded. */
    public static float getDimension(int resId) {
        return getContext().getResources().getDimension(resId);
    }

    public static int getColor(int resId) {
        return getContext().getResources().getColor(resId);
    }

    public static String getString(int resId) {
        return getContext().getString(resId);
    }

    public static int getScreenWidth() {
        // In pixels, taken from the current display metrics, so the value can change when the
        // orientation changes.
        return getContext().getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return getContext().getResources().getDisplayMetrics().heightPixels;
    }

    /** A new background for one dialog button: darker while pressed. */
    public static Drawable getButtonBackground() {
        StateListDrawable background = new StateListDrawable();
        // StateListDrawable picks the first entry whose states match. The pressed entry has to
        // come first, because the empty state set added next matches every state.
        background.addState(new int[]{android.R.attr.state_pressed},
                new ColorDrawable(getColor(R.color.dialog_button_pressed_color)));
        background.addState(new int[0], new ColorDrawable(getColor(R.color.dialog_button_color)));
        return background;
    }
}
