/*
 * Dialog that, on each start, passes its window attributes and the context from its constructor to
 * WindowUtil.applyAttributes, then writes the attributes back to the window. Nothing happens when
 * the dialog has no window.
 */
package com.renledor.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.view.WindowManager;

import com.ucweb.common.util.WindowUtil;


public class ThemedDialog extends Dialog {
    private Context context = null;

    public ThemedDialog(final Context context, final int theme) {
        super(context, theme);
        this.context = context;
    }

    @Override
    protected void onStart() {
        final Context context = this.context;
        final Window window = this.getWindow();
        if (window != null) {
            final WindowManager.LayoutParams attrs = window.getAttributes();
            WindowUtil.applyAttributes(context, attrs);
            window.setAttributes(attrs);
        }
    }
}
