package com.renledor.camera;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.renledor.camera.engine.RecordEngine;
import com.renledor.camera.preview.PreviewListener;

import java.io.File;
import java.io.IOException;
import java.util.List;

import cn.uc.eagle.camera.CameraInstance;
import cn.uc.eagle.nativePort.MediaRecorderWrapper;

/**
 * Record engine on the device camera: the preview is shown in a SurfaceView, and each section is
 * recorded to its own file through MediaRecorderWrapper. The camera itself is held by
 * CameraInstance.
 */
public class CameraRecordEngine implements RecordEngine, SurfaceHolder.Callback {

    private static final String TAG = "CameraRecordEngine";

    private final SurfaceView previewView;
    private SurfaceHolder surfaceHolder;
    private PreviewListener previewListener;
    private ScaleGestureDetector scaleDetector;
    private MediaRecorderWrapper recorder;
    private String recordingPath;
    private int facing = Camera.CameraInfo.CAMERA_FACING_BACK;
    private CameraConfig.FlashMode flashMode = CameraConfig.FlashMode.OFF;
    private String filterPath = "";
    private String overlayPath = "";
    private float speed = 1;

    public CameraRecordEngine(Context context) {
        previewView = new SurfaceView(context);
        previewView.getHolder().addCallback(this);
    }

    @Override
    public void setVideoSize(int width, int height) {
        CameraInstance.getInstance().setVideoSize(width, height);
    }

    @Override
    public void setPreview(View touchView, PreviewListener listener) {
        previewListener = listener;
        scaleDetector = new ScaleGestureDetector(touchView.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoom(detector.getScaleFactor(), false);
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                zoom(1, true);
            }
        });
        touchView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                scaleDetector.onTouchEvent(event);
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    focus();
                }
                if (previewListener != null) {
                    previewListener.onTouch(event);
                }
                return true;
            }
        });
    }

    private void focus() {
        Camera camera = CameraInstance.getInstance().getCameraDevice();
        if (camera != null && recordingPath == null) {
            try {
                camera.cancelAutoFocus();
                camera.autoFocus(null);
            } catch (RuntimeException e) {
                Log.d(TAG, "autoFocus failed: " + e.getMessage());
            }
        }
    }

    /**
     * Scales the camera zoom by the pinch factor and reports the zoom as a fraction of its maximum.
     */
    private void zoom(float factor, boolean end) {
        float zoomRatio = 0;
        Camera camera = CameraInstance.getInstance().getCameraDevice();
        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            if (parameters.isZoomSupported() && parameters.getMaxZoom() > 0) {
                int max = parameters.getMaxZoom();
                int zoom = Math.max(0, Math.min(max, parameters.getZoom() + Math.round((factor - 1) * max)));
                parameters.setZoom(zoom);
                camera.setParameters(parameters);
                zoomRatio = zoom / (float) max;
            }
        }
        if (previewListener != null) {
            previewListener.onScale(factor, zoomRatio, end);
        }
    }

    @Override
    public View getPreviewView() {
        return previewView;
    }

    @Override
    public void setFilter(String path) {
        filterPath = path;
    }

    @Override
    public void setOverlay(String path) {
        overlayPath = path;
    }

    @Override
    public void setSpeed(float speed) {
        this.speed = speed;
    }

    @Override
    public void setFlashMode(CameraConfig.FlashMode mode) {
        flashMode = mode;
        Camera camera = CameraInstance.getInstance().getCameraDevice();
        if (camera != null) {
            applyFlashMode(camera);
        }
    }

    private void applyFlashMode(Camera camera) {
        Camera.Parameters parameters = camera.getParameters();
        // A video camera's "flash" is the torch kept on while filming.
        String mode = flashMode == CameraConfig.FlashMode.ON ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF;
        List<String> modes = parameters.getSupportedFlashModes();
        if (modes != null && modes.contains(mode)) {
            parameters.setFlashMode(mode);
            camera.setParameters(parameters);
        }
    }

    @Override
    public void startRecording(String path, final StartCallback callback) {
        if (recorder == null || !CameraInstance.getInstance().isCameraOpened()) {
            callback.onResult(false);
            return;
        }
        recordingPath = path;
        recorder.startRecording(path, new MediaRecorderWrapper.IRecordCallback() {
            @Override
            public void onStartRecord(boolean success) {
                if (!success) {
                    recordingPath = null;
                }
                callback.onResult(success);
            }
        });
    }

    @Override
    public void endRecording(boolean save, EndCallback callback) {
        boolean ended = recorder != null && recorder.endRecord();
        if (!save && recordingPath != null) {
            new File(recordingPath).delete();
        }
        recordingPath = null;
        if (ended) {
            callback.onSuccess();
        } else {
            callback.onFailure();
        }
    }

    @Override
    public boolean isFrontCamera() {
        return facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
    }

    @Override
    public boolean isBackCamera() {
        return facing == Camera.CameraInfo.CAMERA_FACING_BACK;
    }

    @Override
    public void switchCamera() {
        int other = isFrontCamera() ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
        if (CameraInstance.getInstance().tryOpenCamera(other)) {
            facing = other;
        }
        openCamera();
    }

    @Override
    public void startPreview() {
        openCamera();
    }

    @Override
    public void resume() {
        openCamera();
    }

    @Override
    public void stop() {
        releaseCamera();
    }

    @Override
    public boolean isCameraOpened() {
        return CameraInstance.getInstance().isCameraOpened();
    }

    @Override
    public void releaseCamera() {
        CameraInstance.getInstance().stopCamera();
    }

    /**
     * Opens the camera if needed and (re)starts its preview, unless a section is being recorded.
     */
    @Override
    public void openCamera() {
        if (recordingPath != null || !CameraInstance.getInstance().tryOpenCamera(facing)) {
            return;
        }
        Camera camera = CameraInstance.getInstance().getCameraDevice();
        try {
            if (surfaceHolder != null) {
                camera.setPreviewDisplay(surfaceHolder);
            }
        } catch (IOException e) {
            Log.d(TAG, "setPreviewDisplay failed: " + e.getMessage());
        }
        applyFlashMode(camera);
        camera.startPreview();
        if (recorder == null) {
            recorder = new MediaRecorderWrapper(camera);
        } else {
            recorder.setCamera(camera);
        }
        if (previewListener != null) {
            Camera.Size size = camera.getParameters().getPreviewSize();
            previewListener.onSizeChanged(size.width, size.height);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceHolder = holder;
        if (isCameraOpened()) {
            openCamera();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceHolder = null;
    }
}
