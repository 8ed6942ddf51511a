/*
 * Dims the text by view alpha according to its drawable state: 0.7 while pressed, 1.0 when enabled
 * and not pressed, and 0.5 whenever disabled, pressed or not.
 */
package com.renledor.feature.videoedit.view;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * 点击后将文本透明度设置为 0.7
 */

public class PressTextView extends AppCompatTextView {
    public PressTextView(Context context) {
        super(context);
    }

    public PressTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PressTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // This hook runs on every press or enabled-state change, so the alpha follows the state
        // with no separate listener.
        if (isEnabled()) {
            setAlpha(isPressed() ? 0.7f : 1.0f);
        } else {
            setAlpha(0.5f);
        }
    }
}
