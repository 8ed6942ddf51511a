package com.renledor.ui.widget;

import android.content.Context;

/**
 * The app's text view.
 */
public class TextView extends android.widget.TextView {

    public TextView(Context context) {
        super(context);
    }
}
