/*
 * Click callback; returning true keeps the positive or negative button from dismissing the dialog.
 */
package com.renledor.ui.dialog;

public interface DialogButtonListener {
    boolean onButtonClick(DialogApi dialog, int buttonId, Object buttonParam);
}
