/*
 * Robolectric tests for StickerView, a container that shows a MediaItem as a StickerFrame child
 * and writes the user's gestures back into that item. setUp places a screen-wide view 400 px high
 * in a real activity, records every Callback call in one list, sets the first library sticker and
 * runs the main looper so layout happens. Touches go to the container one event at a time, each
 * followed by idling the looper. The tests compare the frame's drawn geometry (layout plus
 * translation) with the item's centre, scale and rotation, and check selection, deletion,
 * refitting and edge limits.
 */
package com.renledor.feature.sticker2;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.renledor.data.MediaLibrary;
import com.renledor.feature.commom.model.MediaItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StickerViewTest {

    /**
     * The container's height in px; the edge test expects a frame dragged downwards to stop with
     * its bottom here.
     */
    private static final int HEIGHT = 400;
    private StickerView stickerView;
    private MediaItem sticker;
    /**
     * Both callbacks append to this list, so a StickerFrame entry marks a selection and a
     * MediaItem entry marks a removal; tests read it by index.
     */
    private final List<Object> callbacks = new ArrayList<>();

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        stickerView = new StickerView(activity);
        // as wide as the screen, so the sticker keeps its own scale
        activity.setContentView(stickerView, new ViewGroup.LayoutParams(
                activity.getResources().getDisplayMetrics().widthPixels, HEIGHT));
        stickerView.setCallback(new StickerView.Callback() {
            @Override
            public void onSelected(StickerFrame target) {
                callbacks.add(target);
            }

            @Override
            public void onRemoved(MediaItem target) {
                callbacks.add(target);
            }
        });
        // Setting the sticker adds its StickerFrame as child 0, which frame() reads.
        sticker = MediaLibrary.getStickers().get(0);
        stickerView.setSticker(sticker);
        layout();
    }

    private void layout() {
        // Runs everything queued on the main looper, such as layout passes and posted work, so the
        // assertions that follow see the results.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private StickerFrame frame() {
        return (StickerFrame) stickerView.getChildAt(0);
    }

    private void touch(int action, float x, float y) {
        // Coordinates are in the container's space because the event goes to the container, which
        // then passes it on to the frame under the finger.
        MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0);
        stickerView.dispatchTouchEvent(event);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void drag(float fromX, float fromY, float toX, float toY) {
        touch(MotionEvent.ACTION_DOWN, fromX, fromY);
        touch(MotionEvent.ACTION_MOVE, toX, toY);
        touch(MotionEvent.ACTION_UP, toX, toY);
    }

    private float centerX(View v) {
        // Translation is added so the result matches where the frame is drawn, whether a gesture
        // moves its layout bounds or its translation.
        return (v.getLeft() + v.getRight()) / 2f + v.getTranslationX();
    }

    private float centerY(View v) {
        return (v.getTop() + v.getBottom()) / 2f + v.getTranslationY();
    }

    @Test
    public void dragMovesTheStickerAndItsItem() {
        StickerFrame frame = frame();
        float x = centerX(frame), y = centerY(frame);
        // The drag moves the frame 20 px right and 40 px down, the item's centre follows, and no
        // callback fires because a drag is not a tap.
        drag(x, y, x + 20, y + 40);
        assertEquals(x + 20, centerX(frame), 1);
        assertEquals(y + 40, centerY(frame), 1);
        assertEquals(x + 20, sticker.centerX, 1);
        assertEquals(y + 40, sticker.centerY, 1);
        assertTrue(callbacks.isEmpty());
    }

    @Test
    public void aResizedContainerRefitsTheSticker() {
        // The view already shows this very item, so no rebuild is needed.
        assertFalse(stickerView.needsRebuild(sticker));
        int width = stickerView.getWidth();
        int centerX = sticker.centerX;
        // Halving the width halves the sticker's scale from 1 to 0.5 and its centre x, and the
        // frame's scaleX follows.
        stickerView.getLayoutParams().width = width / 2;
        stickerView.requestLayout();
        layout();
        assertEquals(0.5f, sticker.scale, 0.01f);
        assertEquals(centerX / 2f, sticker.centerX, 1);
        assertEquals(0.5f, frame().getScaleX(), 0.01f);
        // A fresh view that has never shown the item reports that it needs a rebuild.
        assertTrue(new StickerView(stickerView.getContext()).needsRebuild(sticker));
    }

    @Test
    public void dragStopsAtTheContainerEdges() {
        StickerFrame frame = frame();
        // Dragging far left and far below stops the frame with its left at x 0 and its bottom at
        // HEIGHT.
        drag(centerX(frame), centerY(frame), -500, 2000);
        assertEquals(0, frame.getLeft() + frame.getTranslationX(), 1);
        assertEquals(HEIGHT, frame.getBottom() + frame.getTranslationY(), 1);
    }

    @Test
    public void tapSelectsAndLongPressShowsTheControls() {
        StickerFrame frame = frame();
        // A plain tap selects: the first callback is the tapped frame.
        touch(MotionEvent.ACTION_DOWN, centerX(frame), centerY(frame));
        touch(MotionEvent.ACTION_UP, centerX(frame), centerY(frame));
        assertSame(frame, callbacks.get(0));

        // A long press puts the frame in the selected state and shows child 1, the close button.
        assertTrue(frame.performLongClick());
        assertEquals(StickerFrame.STATE_SELECTED, frame.getState());
        assertEquals(View.VISIBLE, frame.getChildAt(1).getVisibility());
        // a tap beside the sticker clears the selection
        touch(MotionEvent.ACTION_DOWN, 5, 5);
        touch(MotionEvent.ACTION_UP, 5, 5);
        assertEquals(StickerFrame.STATE_NORMAL, frame.getState());
        assertEquals(View.GONE, frame.getChildAt(1).getVisibility());
        assertFalse(stickerView.isClickable());
    }

    @Test
    public void closeButtonDeletesTheSelectedSticker() {
        StickerFrame frame = frame();
        // Layout must run after the long press so the now-visible close button has bounds before
        // its centre is computed.
        frame.performLongClick();
        layout();
        View close = frame.getChildAt(1);
        // Child bounds are relative to the frame, so the frame's left plus its translation
        // converts them to container coordinates.
        float x = frame.getLeft() + frame.getTranslationX() + (close.getLeft() + close.getRight()) / 2f;
        float y = frame.getTop() + frame.getTranslationY() + (close.getTop() + close.getBottom()) / 2f;
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
        // Tapping close removes the frame, reports the removed item, and leaves the view needing a
        // rebuild for that item.
        assertEquals(0, stickerView.getChildCount());
        assertSame(sticker, callbacks.get(0));
        assertTrue(stickerView.needsRebuild(sticker));
    }

    @Test
    public void resizeHandleScalesAndRotates() {
        StickerFrame frame = frame();
        frame.performLongClick();
        layout();
        View handle = frame.getChildAt(2);
        float x = frame.getLeft() + frame.getTranslationX() + (handle.getLeft() + handle.getRight()) / 2f;
        float y = frame.getTop() + frame.getTranslationY() + (handle.getTop() + handle.getBottom()) / 2f;
        float before = centerX(frame);
        // The first move carries the finger 20 px, beyond the touch slop, so the handle offset is
        // measured from pastSlop rather than from the down point.
        float pastSlop = x + 20;
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_MOVE, pastSlop, y);
        // A further 0.3 of the frame's width to the right and 150 px down gives scale 1.3 and a 45
        // degree turn, and the frame keeps its centre.
        touch(MotionEvent.ACTION_MOVE, pastSlop + frame.getWidth() * 0.3f, y + 150);
        assertEquals(1.3f, frame.getScaleX(), 0.01f);
        assertEquals(45f, frame.getRotation(), 0.5f);
        assertEquals(before, centerX(frame), 1);
        assertEquals(1.3f, sticker.scale, 0.01f);
        assertEquals(45f, sticker.rotation, 0.5f);
        // the scale stays within 0.5 to 1.5 and the turn within 90 degrees
        touch(MotionEvent.ACTION_MOVE, pastSlop + frame.getWidth() * 3, y - 1000);
        // The far move is clamped at scale 1.5 and rotation -90.
        assertEquals(1.5f, frame.getScaleX(), 0.001f);
        assertEquals(-90f, frame.getRotation(), 0.001f);
        touch(MotionEvent.ACTION_UP, pastSlop, y);
        // Lifting the finger from the handle keeps the sticker, so the container still has its one
        // frame.
        assertEquals(1, stickerView.getChildCount());
    }
}
