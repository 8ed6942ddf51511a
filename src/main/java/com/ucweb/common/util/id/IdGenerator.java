/*
 * Gets each view id from View.generateViewId, the platform's own counter of ids.
 */
package com.ucweb.common.util.id;

import android.view.View;

/**
 * Unique non-zero view ids.
 */
public final class IdGenerator {

    private IdGenerator() {
    }

    public static int generateId() {
        return View.generateViewId();
    }
}
