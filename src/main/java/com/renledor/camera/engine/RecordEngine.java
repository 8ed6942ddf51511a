package com.renledor.camera.engine;

import android.view.View;

import com.renledor.camera.CameraConfig;
import com.renledor.camera.preview.PreviewListener;

/**
 * Camera capture, preview and record-to-file engine behind the record page. The callbacks may
 * arrive off the main thread.
 */
public interface RecordEngine {

    void setVideoSize(int width, int height);

    /**
     * Taps and pinches on the touch view are reported to the listener.
     */
    void setPreview(View touchView, PreviewListener listener);

    View getPreviewView();

    /**
     * The filter path; "" for none.
     */
    void setFilter(String path);

    void setOverlay(String path);

    /**
     * May change during a section; the engine then re-times that part of the clip.
     */
    void setSpeed(float speed);

    void setFlashMode(CameraConfig.FlashMode mode);

    /**
     * Reports false when no camera preview has run yet.
     */
    void startRecording(String path, StartCallback callback);

    /**
     * Ends the section being recorded; its file is kept only when save is true.
     */
    void endRecording(boolean save, EndCallback callback);

    boolean isFrontCamera();

    boolean isBackCamera();

    void switchCamera();

    void startPreview();

    void resume();

    /**
     * Ends any recording and releases the camera.
     */
    void stop();

    /**
     * The sound, which the page's music switch turns off (releaseCamera) and on (openCamera); the
     * camera stays open for recording either way.
     */
    boolean isCameraOpened();

    /**
     * Turns the sound off.
     */
    void releaseCamera();

    /**
     * Turns the sound back on.
     */
    void openCamera();

    interface StartCallback {
        void onResult(boolean success);
    }

    interface EndCallback {
        void onSuccess();

        void onFailure();
    }
}
