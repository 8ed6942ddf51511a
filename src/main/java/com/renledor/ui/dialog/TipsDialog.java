/*
 * Bottom dialog that shows one message above a yes/no button row. The inflated layout goes into
 * its own centred row, then a second row gets the buttons in the order the flag chooses.
 * setMessage and setButtonTexts edit these views afterwards.
 */
package com.renledor.ui.dialog;

import android.content.Context;
import android.view.View;

import com.renledor.ui.widget.auto.theme.ATTextView;
import com.renledor.video.R;

public class TipsDialog extends BottomDialog {
    private ATTextView messageView = null;


    public TipsDialog(final Context context, final boolean noYesOrder) {
        super(context);
        initLayout(noYesOrder);
        this.refreshItems();
    }


    public TipsDialog(final Context context) {
        this(context, false);
    }
    private void initLayout(final boolean noYesOrder) {

        // Inflated with no parent, so it takes the full-width, wrap-height params that addView
        // supplies.
        final View contentView = this.getLayoutInflater().inflate(R.layout.common_dialog, null);
        messageView = (ATTextView) contentView.findViewById(R.id.bm_tv_tips);
        this.addCenteredRow().addView(contentView);
        if (noYesOrder) {
            this.addCenteredRow().addNoYesButtons();
        } else {
            this.addCenteredRow().addYesNoButtons();
        }

    }


    public void setMessage(final CharSequence text) {
        messageView.setText(text);
    }



    /**
     * Either text is skipped when its button is missing.
     */
    public void setButtonTexts(final String okText, final String cancelText) {
        final DialogButton okButton = getPositiveButton();
        if (okButton != null) {
            okButton.setText(okText);
        }
        final DialogButton cancelButton = getNegativeButton();
        if (cancelButton != null) {
            cancelButton.setText(cancelText);
        }
    }

    @Override
    public void refreshItems() {
        super.refreshItems();
    }


}
