package com.renledor.util;

import android.content.Context;
import android.content.res.Resources;

/**
 * The height of the system navigation bar.
 */
public final class NavBarUtils {

    private NavBarUtils() {
    }

    /** The navigation bar's height in px, 0 when the device has none. */
    public static int getNavBarHeight(Context context) {
        Resources res = context.getResources();
        // getIdentifier gives 0 when the system has no such resource.
        int hasBar = res.getIdentifier("config_showNavigationBar", "bool", "android");
        if (hasBar == 0 || !res.getBoolean(hasBar)) {
            return 0;
        }
        int height = res.getIdentifier("navigation_bar_height", "dimen", "android");
        // The system's own bar height dimen. 0 when it is missing.
        return height == 0 ? 0 : res.getDimensionPixelSize(height);
    }
}
