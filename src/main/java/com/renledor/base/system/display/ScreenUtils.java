/*
 * Gives the screen width in px by passing the call straight through to DimenUtils.
 */
package com.renledor.base.system.display;

import com.renledor.ui.utils.DimenUtils;

/**
 * Display sizes in px.
 */
public final class ScreenUtils {

    private ScreenUtils() {
    }

    public static int getScreenWidth() {
        return DimenUtils.getScreenWidth();
    }
}
