/*
 * Dialog anchored to the bottom of the window, whose content is built as a stack of horizontal
 * rows. addRow appends a row to the content layout and makes it the current row; addButton,
 * addView and addSpacer then fill that row. Buttons are registered for theming and send clicks to
 * the base onClick. The positive and negative buttons are found again by id so they can be
 * recoloured or relabelled.
 */
package com.renledor.ui.dialog;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.renledor.video.R;

public class BottomDialog extends BaseButtonDialog {
    private LinearLayout buttonContainer;

    public BottomDialog(final Context context) {
        super(context);
        // Runs after the base constructor, so bottom gravity and these cancel settings replace the
        // base window setup, including its outside-touch setting.
        initWindow();
    }

    private void initWindow() {
        final Window window = this.getWindow();
        final WindowManager.LayoutParams attrs = window.getAttributes();
        attrs.gravity = Gravity.BOTTOM;
        window.setAttributes(attrs);
        this.setCancelable(isDialogCancelable());
        this.setCanceledOnTouchOutside(isCancelOnTouchOutside());

    }

    /**
     * Called from the constructor, so overrides run before subclass fields are initialised.
     */
    protected boolean isDialogCancelable() {
        return true;
    }

    protected boolean isCancelOnTouchOutside() {
        return true;
    }


    @Override
    public DialogApi addYesNoButtons() {
        // Puts the negative no button on the left, then a spacer, then the positive yes button on
        // the right.
        return addNegativeFirst(yesText, noText);
    }

    public DialogApi addNegativeFirst(final String okText, final String cancelText) {
        addButton(cancelText, negativeButtonId)
                .addSpacer()
                .addButton(okText, positiveButtonId);
        // The colour is set after the buttons are added, because setPositiveTextColor does nothing
        // until the positive button exists.
        setPositiveTextColor(this.context.getResources().getColor(
                R.color.dialog_yes_button_default_color));
        return this;
    }


    @Override
    public DialogApi addNoYesButtons() {
        // Puts the positive yes button on the left, then a spacer, then the negative no button on
        // the right.
        return addPositiveFirst(yesText, noText);
    }

    public DialogApi addPositiveFirst(final String okText, final String cancelText) {
        addButton(okText, positiveButtonId)
                .addSpacer()
                .addButton(cancelText, negativeButtonId);
        setPositiveTextColor(this.context.getResources().getColor(
                R.color.dialog_yes_button_default_color));
        return this;
    }


    public DialogApi addCenteredRow() {
        return addRow(Gravity.CENTER_VERTICAL);
    }

    public DialogApi addRow(final int gravity) {
        return addRow(gravity, null);
    }

    public DialogApi addRow(final int gravity, final ViewGroup.LayoutParams layoutParams) {
        // Each call starts a new row, and all later buttons, views and spacers go into it, so a
        // row must be added before any of them.
        buttonContainer = new LinearLayout(this.context);
        buttonContainer.setGravity(gravity);
        final ViewGroup.LayoutParams params = (layoutParams != null) ? layoutParams : matchParentParams;
        this.contentLayout.addView(buttonContainer, params);

        return this;
    }

    @Override
    public DialogApi addButton(final CharSequence text, final int id) {
        return addButton(text, id, null);
    }

    public DialogApi addButton(final CharSequence text, final int id, final LinearLayout.LayoutParams params) {
        // The default wrapParams is a single instance shared by every button.
        final LinearLayout.LayoutParams llp = (params != null) ? params : wrapParams;

        final DialogButton button = createButton(text, id);
        button.setMinimumHeight(minButtonHeight);
        button.setPadding(buttonPadding, buttonPadding, buttonPadding, buttonPadding);
        buttonContainer.addView(button, llp);
        return this;
    }

    @Override
    public DialogApi addView(final View view) {
        return addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

    }

    public DialogApi addView(final View view, final LinearLayout.LayoutParams params) {
        buttonContainer.addView(view, params);
        return this;
    }

    private DialogButton createButton(final CharSequence text, final int id) {
        final DialogButton button = new DialogButton(this.context);
        button.setId(id);
        button.setText(text);
        button.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonTextSize);
        button.setOnClickListener(this);
        // Registered so that refreshItems re-themes the button.
        this.items.add(button);
        return button;
    }

    @Override
    public DialogApi addSpacer() {
        final View spacer = new View(context);
        // weightParams make the spacer take the leftover width, which pushes the buttons to the
        // ends of the row.
        addView(spacer, weightParams);
        return this;
    }

    public DialogButton getPositiveButton() {
        // Returns the first view with this id in the content layout; a non-button view with that
        // id gives null.
        final View view = this.findViewById(positiveButtonId);
        return (view != null) && (view instanceof DialogButton) ?
                (DialogButton) view : null;
    }

    public DialogButton getNegativeButton() {
        final View view = this.findViewById(negativeButtonId);
        return (view != null) && (view instanceof DialogButton) ?
                (DialogButton) view : null;
    }

    public DialogApi setTitleRes(final int resId) {
        return this;
    }

    public DialogApi setPositiveTextColor(final int color) {
        final DialogButton button = getPositiveButton();
        if (button != null) {
            button.setTextColor(color);
        }
        return this;
    }

    @Override
    public View findViewById(final int id) {
        // Limits every id lookup, including getPositiveButton, to the content layout.
        return this.contentLayout.findViewById(id);
    }
}
