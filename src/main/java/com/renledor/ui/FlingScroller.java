/*
 * An OverScroller that takes the caller's interpolator and flywheel flag, with both bounce
 * coefficients set to 0.
 */
package com.renledor.ui;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.OverScroller;

/**
 * The scroller behind the gallery's flings.
 */
public class FlingScroller extends OverScroller {

    public FlingScroller(Context context, Interpolator interpolator, boolean flywheel) {
        super(context, interpolator, 0, 0, flywheel);
    }
}
