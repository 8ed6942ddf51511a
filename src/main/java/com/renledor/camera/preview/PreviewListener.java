package com.renledor.camera.preview;

import android.view.MotionEvent;

/**
 * Reports from the camera preview to the page: the preview size, taps and pinches on the touch view.
 */
public interface PreviewListener {

    /**
     * The camera's preview size, reported each time the preview starts.
     */
    void onSizeChanged(int width, int height);

    /**
     * Every event on the touch view, after a press has asked the camera to focus.
     */
    void onTouch(MotionEvent event);

    /**
     * @param factor the pinch's scale factor since the last report
     * @param zoom   the camera zoom now applied, as a fraction of its maximum (0..1)
     * @param end    true when the pinch has ended
     */
    void onScale(float factor, float zoom, boolean end);
}
