/*
 * Fluent contract for building dialogs: the add methods return the dialog so calls can be chained.
 * The button id constants are computed once, when the interface is initialised, by
 * IdGenerator.generateId, and every implementation shares them.
 */
package com.renledor.ui.dialog;

import android.view.View;

public interface DialogApi {
    int positiveButtonId = com.ucweb.common.util.id.IdGenerator.generateId();
    int negativeButtonId = com.ucweb.common.util.id.IdGenerator.generateId();
    int neutralButtonId = com.ucweb.common.util.id.IdGenerator.generateId();
    int contentButtonId = com.ucweb.common.util.id.IdGenerator.generateId();
    int closeButtonId = com.ucweb.common.util.id.IdGenerator.generateId();

    DialogApi addView(View view);

    DialogApi addButton(CharSequence text, int id);

    void dismiss();

    DialogApi addYesNoButtons();

    DialogApi addNoYesButtons();

    DialogApi addSpacer();
}
