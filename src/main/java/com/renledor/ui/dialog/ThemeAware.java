/*
 * Views that re-apply their colours and backgrounds when a dialog refreshes.
 */
package com.renledor.ui.dialog;

public interface ThemeAware {
    void applyTheme();
}
