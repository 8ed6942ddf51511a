/*
 * Builds a speed tuning view with three speed points. It then checks that a tap at the right edge
 * of its selector reports the last option's label and speed once.
 */
package com.renledor.ui.widget;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.renledor.feature.videoedit.view.SpeedTuningView;
import com.renledor.video.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SpeedSelectorViewTest {

    @Test
    public void tapOnAPointSelectsItsSpeed() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SpeedTuningView tuning = new SpeedTuningView(activity);
        final List<String> picked = new ArrayList<>();
        tuning.setListener(new SpeedTuningView.SpeedSelectListener() {
            @Override
            public void onSpeedSelected(String label, float speed) {
                picked.add(label + "=" + speed);
            }
        });
        // Speeds and labels are parallel lists, matched by index.
        tuning.setSpeedOptions(Arrays.asList(0.5f, 1f, 2f), Arrays.asList("0.5x", "1x", "2x"));
        tuning.setTime(2000);
        // Starting at 1f means the tapped 2x point differs from the current speed.
        tuning.setSelectedSpeed(1f);
        activity.setContentView(tuning, new ViewGroup.LayoutParams(-1, -2));
        shadowOf(Looper.getMainLooper()).idle();

        // The selector is the container's first child, read after idling so that it has a width.
        SpeedSelectorView selector = (SpeedSelectorView)
                ((ViewGroup) tuning.findViewById(R.id.speed_selector_container)).getChildAt(0);
        // The rightmost pixel, where the last of the three points sits.
        float x = selector.getWidth() - 1;
        selector.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 1, 0));
        // Down and up at the same spot 10 ms apart form a tap.
        selector.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, 1, 0));

        // Exactly one report, with the label and the float speed, which string concatenation
        // writes as 2.0.
        assertEquals(Arrays.asList("2x=2.0"), picked);
    }
}
