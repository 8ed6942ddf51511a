package com.renledor.ui.animation.explosionfield;

import android.content.res.Resources;

/**
 * dp to px with the system density, so it works in static initialisers without a Context.
 */
class DensityUtils {

    static int dpToPx(int dp) {
        // Rounded to the nearest pixel: 3 dp at density 1.5 is 4.5, which gives 5 px.
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
