package com.ucweb.common.util;

import android.content.Context;

/**
 * Holds the application Context for the helpers that take none. The Application sets it at start.
 */
public final class ContextHolder {

    private static Context sContext;

    private ContextHolder() {
    }

    public static void init(Context context) {
        // Keeps the application Context, not the one passed in, so no Activity is held here.
        sContext = context.getApplicationContext();
    }

    /**
     * Null until init has run.
     */
    public static Context getContext() {
        return sContext;
    }
}
