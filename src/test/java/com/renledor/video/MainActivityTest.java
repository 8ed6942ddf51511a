package com.renledor.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import cn.uc.eagle.shadows.DeviceStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startShowsTheRecordScreen() throws InterruptedException {
        // Installed before the activity is built, so it is in place when setup runs the activity's
        // lifecycle.
        DeviceStandIn.install();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // the templates load on a worker, then fill the carousel on the main thread
        ViewGroup templates = activity.findViewById(R.id.template_switcher);
        // Polls up to 100 times, 50 ms apart, about 5 s in all, idling the main looper each time
        // so the loaded templates can be added.
        for (int i = 0; i < 100 && templates.getChildCount() == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(templates.getChildCount() > 1);
        for (int id : new int[]{R.id.iv_setting, R.id.iv_camera_switch, R.id.iv_music_switch,
                R.id.iv_my_video, R.id.template_switcher}) {
            View control = activity.findViewById(id);
            assertEquals(View.VISIBLE, control.getVisibility());
            // isShown also needs the view attached and every ancestor visible.
            assertTrue(control.isShown());
        }
    }
}
