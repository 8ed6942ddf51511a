/*
 * Receives every key event that a BaseButtonDialog dispatches, before default handling.
 */
package com.renledor.ui.dialog;

import android.view.KeyEvent;

public interface DialogKeyListener {
    void onKeyEvent(DialogApi dialog, KeyEvent event);
}
