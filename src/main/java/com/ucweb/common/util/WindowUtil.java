package com.ucweb.common.util;

import android.content.Context;
import android.view.ViewGroup;
import android.view.WindowManager;

/**
 * The window attributes shared by every dialog: full width; the gravity stays as the dialog set it.
 */
public final class WindowUtil {

    private WindowUtil() {
    }

    public static void applyAttributes(Context context, WindowManager.LayoutParams params) {
        // Only the width changes; height and gravity keep what the caller put in params.
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
    }
}
