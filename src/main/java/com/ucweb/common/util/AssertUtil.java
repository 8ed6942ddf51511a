package com.ucweb.common.util;

import android.util.Log;

/**
 * Debug assertions: a failed one is logged with its stack trace and never throws.
 */
public final class AssertUtil {

    private static final String TAG = "AssertUtil";

    private AssertUtil() {
    }

    /**
     * The exception is made only so the log carries the caller's stack trace; it is never thrown.
     */
    public static void notNull(Object value) {
        if (value == null) {
            Log.e(TAG, "unexpected null", new IllegalStateException());
        }
    }

    public static void assertTrue(boolean condition) {
        if (!condition) {
            Log.e(TAG, "assertion failed", new IllegalStateException());
        }
    }
}
