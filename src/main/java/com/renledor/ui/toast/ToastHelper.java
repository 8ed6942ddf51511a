/*
 * One shared instance posts each toast through ThreadUtils.post, built with ContextHolder's
 * application Context, so ContextHolder must be initialised before the first toast.
 */
package com.renledor.ui.toast;

import android.widget.Toast;

import com.ucweb.common.util.ContextHolder;
import com.ucweb.common.util.thread.ThreadUtils;

/**
 * Short toasts from any thread: each is shown on the main thread.
 */
public final class ToastHelper {

    private static final ToastHelper INSTANCE = new ToastHelper();

    private ToastHelper() {
    }

    public static ToastHelper getInstance() {
        return INSTANCE;
    }

    public void show(final int stringRes) {
        ThreadUtils.post(new Runnable() {
            @Override
            public void run() {
                // stringRes is a string resource id, looked up when the posted task runs.
                Toast.makeText(ContextHolder.getContext(), stringRes, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
