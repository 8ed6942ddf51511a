/*
 * A plain android.widget.Button subclass built from code only.
 */
package com.renledor.ui.widget;

import android.content.Context;

/**
 * The app's button.
 */
public class Button extends android.widget.Button {

    public Button(Context context) {
        super(context);
    }
}
