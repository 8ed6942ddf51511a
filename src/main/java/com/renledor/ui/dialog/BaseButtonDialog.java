/*
 * Base for button dialogs that are built in code. The constructor loads shared strings and sizes,
 * creates reusable layout params, wraps a vertical content layout in a margined frame as the
 * dialog's view, and sets up a dimmed window that does not cancel on outside touches. Views that
 * implement ThemeAware are collected in items and re-themed on show and on start. Button clicks go
 * to the button listener, whose answer decides whether the positive and negative buttons close the
 * dialog. Key events and lifecycle events go to the key listener and the dialog listener.
 */
package com.renledor.ui.dialog;

import android.content.Context;
import android.content.res.Resources;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.renledor.ui.utils.DimenUtils;
import com.renledor.ui.widget.Button;
import com.renledor.ui.widget.RoundedDrawable;
import com.renledor.video.R;
import com.ucweb.common.util.AssertUtil;

import java.util.ArrayList;
import java.util.List;


public abstract class BaseButtonDialog extends ThemedDialog implements View.OnClickListener, DialogApi {
    /**
     * Set on back key down, so a back release counts only when this dialog also saw the press.
     */
    private boolean backPressed = false;

    /**
     * Static and rewritten by every constructor from resources, so all dialogs share the latest
     * values.
     */
    static public String yesText, noText;
    protected DialogListener dialogListener;

    protected DialogButtonListener buttonListener;

    protected int buttonPadding = 0;
    protected ContentLayout contentLayout;

    /**
     * Everything refreshItems themes, in insertion order: the content layout first, then buttons
     * as subclasses create them.
     */
    protected List<ThemeAware> items = new ArrayList<ThemeAware>();

    protected DialogKeyListener keyListener;

    /**
     * Shared LayoutParams instances that are reused for many children; weightParams has zero size
     * and weight 1, so its child fills the leftover row space.
     */
    protected LinearLayout.LayoutParams matchParentParams = null;
    protected LinearLayout.LayoutParams wrapParams = null;
    protected LinearLayout.LayoutParams weightParams = null;

    protected final Context context;

    static protected int minButtonHeight;

    static protected int buttonTextSize;


    static protected int itemTextSize;


    public BaseButtonDialog(final Context context) {
        super(context, R.style.dialog_theme);
        this.context = context;
        // Order matters: resources and layout params must exist before setupContent runs and
        // before subclass constructors add rows and buttons.
        initResources();
        initLayoutParams();
        setupContent();
        setupWindow();
    }


    private void initResources() {
        final Resources res = context.getResources();
        yesText = res.getString(R.string.dialog_yes_text);
        noText = res.getString(R.string.dialog_no_text);

        minButtonHeight = DimenUtils.getDimen(R.dimen.dialog_button_height);
        buttonPadding = DimenUtils.getDimen(R.dimen.dialog_button_padding_left);
        buttonTextSize = DimenUtils.getDimen(R.dimen.dialog_button_text_size);
        itemTextSize = DimenUtils.getDimen(R.dimen.dialog_item_text_size);

    }

    protected void initLayoutParams() {
        matchParentParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        wrapParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        weightParams = new LinearLayout.LayoutParams(0, 0);
        weightParams.weight = 1f;
    }


    private void setupContent() {
        this.contentLayout = new ContentLayout(context);
        // getContentPadding is called during construction, so overrides run before subclass fields
        // are initialised.
        final int[] pad = getContentPadding();
        this.contentLayout.setPadding(pad[0], pad[1], pad[2], pad[3]);
        this.contentLayout.setOrientation(LinearLayout.VERTICAL);
        items.add(contentLayout);

        final FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        final int dialogMargin = DimenUtils.getDimen(R.dimen.pro_dialog_margin);
        lp.setMargins(dialogMargin, dialogMargin, dialogMargin, dialogMargin);

        // The frame wraps the content so that the margins in lp take effect inside the dialog
        // window.
        final FrameLayout frm = new FrameLayout(context);
        final ViewGroup.LayoutParams lp2 = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        frm.addView(contentLayout, lp);
        setContentView(frm, lp2);
    }

    private void setupWindow() {
        final Window window = getWindow();
        final WindowManager.LayoutParams params = window.getAttributes();
        params.dimAmount = 0.5f;
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.setAttributes(params);
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reports the start to the listener, then sizes the window from getContentWidth and
        // re-themes every item.
        if (this.dialogListener != null) {
            dialogListener.onDialogEvent(this, 0, 9507092, null);
        }
        final WindowManager.LayoutParams params = this.getWindow().getAttributes();
        params.width = getContentWidth();
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;

        refreshItems();
    }

    @Override
    public void onStop() {
        if (this.dialogListener != null) {
            dialogListener.onDialogEvent(this, 0, 9507094, null);
        }
    }


    @Override
    public boolean dispatchKeyEvent(final KeyEvent event) {
        if (this.keyListener != null) {
            // The key listener sees every event first but cannot consume it, so default handling
            // always follows.
            keyListener.onKeyEvent(this, event);
        }
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            backPressed = true;
        }

        // A back release with no preceding press in this dialog sends no event.
        if (backPressed && event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            backPressed = false;
            if (this.dialogListener != null) {
                dialogListener.onDialogEvent(this, 0, 9508093, null);
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onClick(final View v) {
        // a listener that returns true has handled the click and keeps the dialog open
        boolean shouldClose = true;
        if (this.buttonListener != null) {
            shouldClose = !buttonListener.onButtonClick(this, v.getId(), null);
        }

        if (shouldClose) {
            // Only the built-in positive and negative buttons dismiss here; other ids never close
            // the dialog, whatever the listener returns.
            boolean isDefaultButton = (v.getId() == positiveButtonId ||
                    v.getId() == negativeButtonId);
            if (isDefaultButton) {
                this.dismiss();
            }
        }
    }

    /**
     * Left, top, right and bottom padding for the content layout, all zero by default.
     */
    protected int[] getContentPadding() {
        return new int[] {0, 0, 0, 0};
    }

    /**
     * Window width applied on each start; full width by default.
     */
    protected int getContentWidth() {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    public void refreshItems() {
        for (final ThemeAware item : items) {
            item.applyTheme();
        }
    }

    @Override
    public void show() {
        try {
            // Themes the items before showing. Any exception from theming or showing is printed
            // and passed to AssertUtil instead of reaching the caller.
            refreshItems();
            super.show();
        } catch (Exception e) {
            e.printStackTrace();
            AssertUtil.assertTrue(e == null);
        }
    }

    public void setButtonListener(final DialogButtonListener buttonListener) {
        this.buttonListener = buttonListener;
    }

    @Override
    public LayoutInflater getLayoutInflater() {
        // Inflates with the context given to the constructor.
        return LayoutInflater.from(this.context);
    }

    public class ContentLayout extends LinearLayout implements ThemeAware {
        public ContentLayout(final Context context) {
            super(context);
        }

        @Override
        public boolean onTouchEvent(final MotionEvent event) {
            return super.onTouchEvent(event);
        }

        @Override
        public void applyTheme() {
            // Builds a fresh rounded background from resources on every theme pass.
            final int radius = DimenUtils.getDimen(R.dimen.dialog_bg_radius);
            final int color = getResources().getColor(R.color.dialog_content_bg_color);
            setBackgroundDrawable(new RoundedDrawable(radius, color));
        }
    }
    public class DialogButton extends Button implements ThemeAware {
        /**
         * Remembers the last colour set, so applyTheme restores it instead of the default, for
         * example after setPositiveTextColor.
         */
        private int textColor = 0;

        public DialogButton(final Context context) {
            super(context);
            this.textColor = context.getResources().getColor(R.color.default_dialog_button_text_color);
            this.applyTheme();
        }

        @Override
        public void applyTheme() {
            setTextColor(this.textColor);
            setBackgroundDrawable(DimenUtils.getButtonBackground());
        }

        @Override
        public void setTextColor(final int color) {
            this.textColor = color;
            super.setTextColor(color);
        }
    }
}
