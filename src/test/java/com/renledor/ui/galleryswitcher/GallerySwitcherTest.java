/*
 * Drives a horizontal strip of six views with synthetic touches and checks which item it reports.
 * A tap on another item selects it, while a tap on the item in the selected area is reported as a
 * click. A slow drag or a fling ends by snapping the nearest item into that area, and dragging
 * past the first item is damped and springs back. Event times come from a field advanced by each
 * touch, while flings run on the shadow system clock one looper task at a time.
 */
package com.renledor.ui.galleryswitcher;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GallerySwitcherTest {

    private GallerySwitcher switcher;
    private final List<GalleryItem> items = new ArrayList<>();
    private final List<GalleryItem> selected = new ArrayList<>();
    private int selectedClicks;
    /**
     * Event time in ms, advanced by each touch so the switcher sees the gaps between events.
     */
    private long time;
    /**
     * The selected area after the first layout; every touch uses its centre row.
     */
    private Rect area;
    private GalleryAdapter adapter;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        switcher = new GallerySwitcher(activity, null);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT.
        activity.setContentView(switcher, new ViewGroup.LayoutParams(-1, -2));
        for (int i = 0; i < 6; i++) {
            items.add(new GalleryItem());
        }
        switcher.setListener(new GalleryListener() {
            @Override
            public void onItemSelected(GalleryItem item) {
                selected.add(item);
            }

            @Override
            public void onSelectedItemClick() {
                selectedClicks++;
            }
        });
        adapter = new GalleryAdapter() {
            @Override
            public View createView(Context context, GalleryItem item, int position) {
                return new View(context);
            }

            @Override
            public List<GalleryItem> getItems() {
                return items;
            }
        };
        switcher.setAdapter(adapter);
        // Idling runs layout, so the children and the selected area have positions before they are
        // read.
        idle();
        area = switcher.getSelectedArea();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Every event shares down time 0 and lands on the selected area's row; idling afterwards lets
     * any click, selection or snap posted to the main looper run.
     */
    private void touch(int action, float x, long delay) {
        time += delay;
        switcher.dispatchTouchEvent(MotionEvent.obtain(0, time, action, x, area.centerY(), 0));
        idle();
    }

    private float center(int index) {
        View child = switcher.getChildAt(index);
        // Translation is added because the strip may be shifted by translation as well as by
        // layout.
        return (child.getLeft() + child.getRight()) / 2f + child.getTranslationX();
    }

    private int pitch() {
        // Distance between neighbouring left edges: one item width plus the gap.
        return switcher.getChildAt(1).getLeft() - switcher.getChildAt(0).getLeft();
    }

    @Test
    public void tapOnAnItemSelectsIt() {
        touch(MotionEvent.ACTION_DOWN, center(2), 0);
        touch(MotionEvent.ACTION_UP, center(2), 50);
        assertSame(items.get(2), selected.get(0));
        // A tap away from the selected area selects the item but is not a click on the selected
        // item.
        assertEquals(0, selectedClicks);
    }

    @Test
    public void tapOnTheSelectedItemIsReported() {
        touch(MotionEvent.ACTION_DOWN, area.centerX(), 0);
        touch(MotionEvent.ACTION_UP, area.centerX(), 50);
        assertEquals(1, selectedClicks);
        assertTrue(selected.isEmpty());
    }

    @Test
    public void slowDragSelectsAndSnapsTheNearestItemToTheCentre() {
        int x = area.centerX();
        touch(MotionEvent.ACTION_DOWN, x, 0);
        // 500 ms between events keeps the drag slow, so the release snaps rather than flings.
        touch(MotionEvent.ACTION_MOVE, x - 20, 500);
        // 20 px plus 0.7 of a pitch moves the strip over half a pitch left, so item 1 ends nearer
        // the centre than item 0 and must snap onto it, within 1 px.
        touch(MotionEvent.ACTION_MOVE, x - 20 - pitch() * 0.7f, 500);
        touch(MotionEvent.ACTION_UP, x - 20 - pitch() * 0.7f, 500);
        assertSame(items.get(1), selected.get(0));
        assertEquals(area.centerX(), (switcher.getChildAt(1).getLeft() + switcher.getChildAt(1).getRight()) / 2f, 1);
    }

    /** Drags left in four steps of 15px, a step per stepMillis, and lets go without waiting. */
    private void flingLeft(long stepMillis) {
        // Four moves of 15 px, each 10 ms apart, give 60 px in 40 ms, that is 1500 px/s.
        int x = area.centerX();
        touch(MotionEvent.ACTION_DOWN, x, 0);
        for (int step = 1; step <= 4; step++) {
            touch(MotionEvent.ACTION_MOVE, x - 15 * step, stepMillis);
        }
        // the fling runs frame by frame on the scroller's clock, so the looper is not idled here
        time += stepMillis;
        switcher.dispatchTouchEvent(MotionEvent.obtain(0, time, MotionEvent.ACTION_UP, x - 60, area.centerY(), 0));
    }

    private void frames(int count) {
        // Each frame moves the shadow clock 16 ms and runs one main-looper task, stopping as soon
        // as a selection is reported, so 500 frames allow at most 8 s of coasting.
        for (int frame = 0; frame < count && selected.isEmpty(); frame++) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(16));
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
    }

    @Test
    public void flingSelectsTheItemNearestWhereItCoasts() {
        flingLeft(10);
        frames(500);
        // let go 30px along at 1500px/s, the strip coasts on about 265px; at 295px the fifth
        // item, 320px along, is nearest
        assertSame(items.get(4), selected.get(0));
    }

    @Test
    public void catchingAFlingInAGapDragsFromTheTouch() {
        flingLeft(10);
        // Three frames leave the fling still moving when the next touch arrives.
        frames(3);
        Rect hit = new Rect();
        switcher.getChildAt(1).getHitRect(hit);
        // just right of the second item: the gap before the third
        int gap = hit.right + 2;
        // The down is sent at the same event time and catches the strip mid-coast in the gap
        // between two items rather than on an item.
        switcher.dispatchTouchEvent(MotionEvent.obtain(0, time, MotionEvent.ACTION_DOWN, gap, area.centerY(), 0));
        idle();
        int left = switcher.getChildAt(0).getLeft();
        touch(MotionEvent.ACTION_MOVE, gap - 10, 16);
        // The first child moves by exactly the 10 px of the drag, so the drag starts from where
        // the finger landed, with no jump.
        assertEquals(left - 10, switcher.getChildAt(0).getLeft());
    }

    @Test
    public void aNewAdapterReportsATapOnTheItemSelectedBefore() {
        touch(MotionEvent.ACTION_DOWN, center(2), 0);
        touch(MotionEvent.ACTION_UP, center(2), 50);
        // Every item is replaced by a new object, then the same adapter is set again so the
        // switcher reloads them.
        for (int i = 0; i < items.size(); i++) {
            items.set(i, new GalleryItem());
        }
        switcher.setAdapter(adapter);
        idle();
        touch(MotionEvent.ACTION_DOWN, center(2), 50);
        touch(MotionEvent.ACTION_UP, center(2), 50);
        // The last reported selection must be the new object at index 2, so after the reload a tap
        // there is reported as a selection, not only as a click on an already selected item.
        assertSame(items.get(2), selected.get(selected.size() - 1));
    }

    @Test
    public void dragPastTheFirstItemIsDampedAndSpringsBack() {
        int x = area.centerX();
        int left = switcher.getChildAt(0).getLeft();
        touch(MotionEvent.ACTION_DOWN, x, 0);
        // Dragging right from the first item pushes the strip past its start: 20 px, then ten
        // steps of 30, 320 px in all.
        touch(MotionEvent.ACTION_MOVE, x + 20, 500);
        for (int step = 1; step <= 10; step++) {
            touch(MotionEvent.ACTION_MOVE, x + 20 + 30 * step, 500);
        }
        int overscroll = switcher.getChildAt(0).getLeft() - left;
        // Less than 300 px of movement from 320 px of finger travel shows the drag is damped, and
        // it must stay within getMaxOutBoundDist.
        assertTrue(overscroll > 0 && overscroll < 300);
        assertTrue(overscroll <= switcher.getMaxOutBoundDist());
        touch(MotionEvent.ACTION_UP, x + 320, 500);
        // After release the strip returns to its original place, and no item is selected.
        assertEquals(left, switcher.getChildAt(0).getLeft());
        assertTrue(selected.isEmpty());
    }
}
