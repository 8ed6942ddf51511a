package cn.uc.eagle.camera;

import android.hardware.Camera;
import android.util.Log;

import java.util.List;

/**
 * The shared camera holder: one open device camera at a time, with the preview and recording
 * sizes picked for the wanted video size.
 */
public class CameraInstance {

    private static final String TAG = "CameraInstance";
    /**
     * Created lazily under the class lock in getInstance, so every caller shares one camera.
     */
    private static CameraInstance instance;

    private Camera camera;
    private int facing = Camera.CameraInfo.CAMERA_FACING_BACK;
    private Camera.Size optimizeSize;
    /**
     * Wanted video size used when no other is set; a change only takes effect at the next camera
     * open.
     */
    private int videoWidth = 540;
    private int videoHeight = 960;

    public static synchronized CameraInstance getInstance() {
        if (instance == null) {
            instance = new CameraInstance();
        }
        return instance;
    }

    /**
     * Not applied to an already open camera: tryOpenCamera keeps the sizes of an open camera that
     * faces the same way.
     */
    public void setVideoSize(int width, int height) {
        videoWidth = width;
        videoHeight = height;
    }

    /**
     * Opens the camera facing the given way (CameraInfo.CAMERA_FACING_*), releasing any other one
     * first. Returns false when no such camera can be opened.
     */
    public synchronized boolean tryOpenCamera(int facing) {
        // The same facing camera is already open, so it is kept with its sizes and parameters as
        // they are.
        if (camera != null && this.facing == facing) {
            return true;
        }
        // The old camera is released before the search, so on a false return no camera is open.
        stopCamera();
        Camera.CameraInfo info = new Camera.CameraInfo();
        // Only the first camera with the wanted facing is tried; if it fails to open, no other is
        // tried.
        for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing == facing) {
                try {
                    camera = Camera.open(id);
                } catch (RuntimeException e) {
                    Log.d(TAG, "open camera " + id + " failed: " + e.getMessage());
                    return false;
                }
                this.facing = facing;
                // Portrait display: the front camera's image is mirrored, so its angle is reversed.
                camera.setDisplayOrientation(facing == Camera.CameraInfo.CAMERA_FACING_FRONT
                        ? (360 - info.orientation) % 360 : info.orientation);
                initParameters();
                return true;
            }
        }
        return false;
    }

    private void initParameters() {
        Camera.Parameters parameters = camera.getParameters();
        // The helper may find no fitting size, and then the device's default preview size stays.
        Camera.Size previewSize = CameraUtils.getLargeSize(parameters.getSupportedPreviewSizes(), videoWidth, videoHeight);
        if (previewSize != null) {
            parameters.setPreviewSize(previewSize.width, previewSize.height);
        }
        // Devices without separate video sizes record at a preview size.
        List<Camera.Size> videoSizes = parameters.getSupportedVideoSizes();
        optimizeSize = videoSizes != null ? CameraUtils.getLargeSize(videoSizes, videoWidth, videoHeight) : previewSize;
        List<String> focusModes = parameters.getSupportedFocusModes();
        // Continuous video focus is set only where listed, since an unsupported mode makes
        // setParameters throw.
        if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
        }
        camera.setParameters(parameters);
    }

    public synchronized void stopCamera() {
        if (camera != null) {
            // The preview is stopped before release, and the field is cleared so a second call
            // does nothing.
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    public synchronized boolean isCameraOpened() {
        return camera != null;
    }

    public synchronized Camera getCameraDevice() {
        return camera;
    }

    /**
     * The recording size picked for the wanted video size when the camera was opened.
     */
    public Camera.Size getOptimizeSize() {
        // Null until a camera has been opened, or when no size fitted.
        return optimizeSize;
    }
}
