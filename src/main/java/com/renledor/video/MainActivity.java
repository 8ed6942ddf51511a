/*
 * Makes an empty FrameLayout the content view and hands it to a CameraPageController, which fills
 * it and lasts as long as the activity.
 */
package com.renledor.video;

import android.os.Bundle;
import android.widget.FrameLayout;

import com.renledor.base.ui.BaseActivity;
import com.renledor.feature.cameraepage.CameraPageController;

/**
 * The launcher: shows the record page and forwards the lifecycle and the back key to it.
 */
public class MainActivity extends BaseActivity {

    private CameraPageController controller;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The Activity is created before the controller is built on it.
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        setContentView(container);
        controller = new CameraPageController(this, container);
        controller.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The controller resumes only after the Activity has.
        controller.resume();
    }

    @Override
    protected void onPause() {
        // The controller pauses and releases before the Activity's own pause and destroy steps
        // run.
        controller.pause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        controller.release();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The controller gets the back key first; default back handling runs only when it returns
        // false.
        if (!controller.handleBackPress()) {
            super.onBackPressed();
        }
    }
}
