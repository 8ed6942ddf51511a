/*
 * Checks the two-button dialogs: each must show its text and report the clicked button's id to the
 * listener. The listener's return value decides whether the dialog closes: false lets it dismiss,
 * true keeps it open.
 */
package com.renledor.ui.dialog;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.renledor.feature.cameraepage.view.StickerInputTextDialog;
import com.renledor.video.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TipsDialogTest {

    /**
     * JUnit makes a new instance for each test, so each test gets its own activity and its own
     * click list.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<Integer> clicks = new ArrayList<>();

    /**
     * Every click's button id goes into clicks in order, and the fixed handled value is what the
     * dialog gets back.
     */
    private DialogButtonListener listener(final boolean handled) {
        return new DialogButtonListener() {
            @Override
            public boolean onButtonClick(DialogApi dialog, int buttonId, Object buttonParam) {
                clicks.add(buttonId);
                return handled;
            }
        };
    }

    private void tap(View view) {
        view.performClick();
        // Idling the main looper runs any posted work, so a dismissal has taken effect before the
        // next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void tipsDialogShowsItsMessageAndTheYesButtonReportsAndDismisses() {
        TipsDialog dialog = new TipsDialog(activity);
        dialog.setMessage("Delete the clip?");
        dialog.setButtonTexts("Delete", "Keep");
        dialog.setButtonListener(listener(false));
        dialog.show();
        assertTrue(dialog.isShowing());
        assertEquals("Delete the clip?", ((TextView) dialog.findViewById(R.id.bm_tv_tips)).getText().toString());
        // setButtonTexts takes the positive text first, so "Keep" lands on the negative button.
        assertEquals("Keep", dialog.getNegativeButton().getText().toString());

        tap(dialog.getPositiveButton());
        assertEquals(DialogApi.positiveButtonId, (int) clicks.get(0));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void aHandledClickKeepsTheDialogOpen() {
        TipsDialog dialog = new TipsDialog(activity, true);
        dialog.setButtonListener(listener(true));
        dialog.show();
        tap(dialog.getNegativeButton());
        assertEquals(DialogApi.negativeButtonId, (int) clicks.get(0));
        assertTrue(dialog.isShowing());
    }

    @Test
    public void stickerInputTextDialogShowsTheTextAndTheNoButtonReportsAndDismisses() {
        StickerInputTextDialog dialog = new StickerInputTextDialog(activity, "Harbour");
        dialog.setButtonListener(listener(false));
        dialog.show();
        assertTrue(dialog.isShowing());
        assertNotNull(dialog.getPositiveButton());
        // The text given to the constructor is what getInputText returns before any editing.
        assertEquals("Harbour", dialog.getInputText());

        tap(dialog.getNegativeButton());
        assertEquals(DialogApi.negativeButtonId, (int) clicks.get(0));
        assertFalse(dialog.isShowing());
    }
}
