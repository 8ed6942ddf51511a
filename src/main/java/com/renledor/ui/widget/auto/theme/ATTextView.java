package com.renledor.ui.widget.auto.theme;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Text view of the themed dialogs, declared in layouts.
 */
public class ATTextView extends TextView {

    public ATTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
