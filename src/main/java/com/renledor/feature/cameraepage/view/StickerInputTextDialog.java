/*
 * Shows a bottom dialog for editing a sticker's text, with an icon beside a single-line field and
 * then a row of yes/no buttons. The field is pre-filled with the given default unless that default
 * is empty or equals the click_to_input_text placeholder. getInputText maps an empty result back
 * to that placeholder, so the placeholder never appears as editable text. About 200 ms after the
 * layout is built, a synthetic tap focuses the field and the cursor moves to the end.
 */
package com.renledor.feature.cameraepage.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.renledor.ui.dialog.BottomDialog;
import com.renledor.video.R;
import com.ucweb.common.util.thread.ThreadUtils;

public class StickerInputTextDialog extends BottomDialog {


    /**
     * The text handed in by the caller; used only to pre-fill the field during initLayout.
     */
    private final String defaultText;
    private EditText inputEditText;

    public StickerInputTextDialog(Context context, String defaultText) {
        super(context);
        this.defaultText = defaultText;
        initLayout();
    }

    private void initLayout() {
        LinearLayout rootLayout = new LinearLayout(getContext());
        rootLayout.setGravity(Gravity.CENTER_VERTICAL);
        rootLayout.setPadding((int) getContext().getResources().getDimension(R.dimen.sticker_input_text_dialog_padding_left),
                (int) getContext().getResources().getDimension(R.dimen.sticker_input_text_dialog_padding_top),
                (int) getContext().getResources().getDimension(R.dimen.sticker_input_text_dialog_padding_right),
                (int) getContext().getResources().getDimension(R.dimen.sticker_input_text_dialog_padding_bottom));

        ImageView icon = new ImageView(getContext());
        icon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.location_icon));
        rootLayout.addView(icon);

        // getDimension already returns pixels, so the size is applied below with COMPLEX_UNIT_PX
        // to avoid scaling it a second time.
        int textSizePx = (int) getContext().getResources().getDimension(R.dimen.sticker_input_text_6char_textsize);

        inputEditText = new EditText(getContext());
        // Tap the text field after a short delay so the soft keyboard comes up
        ThreadUtils.postDelayed(new Runnable() {
            @Override
            public void run() {
                simulateClick(inputEditText);
                // The cursor is moved after the tap so pre-filled text ends with the caret at its
                // end, ready for appending; an empty field is skipped.
                if (!TextUtils.isEmpty(inputEditText.getText())) {
                    inputEditText.setSelection(inputEditText.getText().length());
                }
            }
        }, 200);
        int paddingLeftPX = (int) getContext().getResources().getDimension(R.dimen.sticker_input_text_dialog_text_padding_left);
        int paddingTopPX = (int) getContext().getResources().getDimension(R.dimen.sticker_input_text_dialog_text_padding_top);
        int paddingRightPX = (int) getContext().getResources().getDimension(R.dimen.sticker_input_text_dialog_text_padding_right);
        int paddingBottomPX = (int) getContext().getResources().getDimension(R.dimen.sticker_input_text_dialog_text_padding_bottom);
        inputEditText.setPadding(paddingLeftPX, paddingTopPX, paddingRightPX, paddingBottomPX);
        int bgColor = getContext().getResources().getColor(R.color.sticker_input_text_dialog_bg_color);
        ColorDrawable drawable = new ColorDrawable(bgColor);
        inputEditText.setBackgroundDrawable(drawable);
        inputEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePx);
        int fontColor = getContext().getResources().getColor(R.color.sticker_location_text_color);
        inputEditText.setTextColor(fontColor);
        inputEditText.setSingleLine();
        String clickToInputText = getContext().getResources().getString(R.string.click_to_input_text);

        // Pre-fills only real text: null, empty or the placeholder itself leave the field empty.
        if (!TextUtils.isEmpty(defaultText) && !clickToInputText.equals(defaultText)) {
            inputEditText.setText(defaultText);
        }

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.leftMargin = (int) getContext().getResources().getDimension(R.dimen.sticker_input_text_dialog_text_left_margin);
        // Weight 1 lets the field take the row width left over after the icon and the margin.
        params.weight = 1;
        rootLayout.addView(inputEditText, params);

        // The input row is added before the yes/no button row.
        addCenteredRow().addView(rootLayout);
        addCenteredRow().addYesNoButtons();


    }

    private void simulateClick(View view) {
        // A down followed by an up at local point (0,0), with time 0, makes one complete tap for
        // the view's own touch handling.
        MotionEvent downEvent = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0);
        MotionEvent upEvent = MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0);
        view.dispatchTouchEvent(downEvent);
        view.dispatchTouchEvent(upEvent);
    }


    public String getInputText() {
        // Starts from the placeholder and replaces it with the typed text; null and empty input
        // both come back as the click_to_input_text string.
        String text = getContext().getResources().getString(R.string.click_to_input_text);
        if (inputEditText.getText() != null) {
            text = inputEditText.getText().toString();
        }
        return TextUtils.isEmpty(text) ? getContext().getResources().getString(R.string.click_to_input_text) : text;
    }
}
