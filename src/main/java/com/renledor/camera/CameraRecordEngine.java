/*
 * Drives capture for the record page on the shared CameraInstance. startPreview opens the camera
 * for the current facing, attaches it to the SurfaceView's holder once that surface exists, and
 * hands the camera to a single MediaRecorderWrapper. Touches on the page's view focus the camera
 * and pinches zoom it, and both are reported to the PreviewListener. A section goes through
 * startRecording, which stamps its start and first speed run once the recorder confirms, and then
 * endRecording, which deletes or keeps the file; a kept section with speed changes is re-timed in
 * the background with an ffmpeg filter graph before the callback fires. recordingPath is the
 * shared flag: while it is set, focus and preview restarts are skipped and speed changes are
 * logged as runs.
 */
package com.renledor.camera;

import android.content.Context;
import android.hardware.Camera;
import android.os.SystemClock;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.renledor.camera.engine.RecordEngine;
import com.renledor.camera.preview.PreviewListener;
import com.renledor.data.SettingsStore;
import com.ucweb.common.util.thread.ThreadUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import cn.uc.eagle.camera.CameraInstance;
import cn.uc.eagle.nativePort.CGEFFmpegNativeLibrary;
import cn.uc.eagle.nativePort.MediaRecorderWrapper;

/**
 * Record engine on the device camera: the preview is shown in a SurfaceView, and each section is
 * recorded to its own file through MediaRecorderWrapper. The camera itself is held by
 * CameraInstance.
 */
public class CameraRecordEngine implements RecordEngine, SurfaceHolder.Callback {

    private static final String TAG = "CameraRecordEngine";

    /**
     * Created once in the constructor and returned by getPreviewView; its holder's callbacks set
     * and clear surfaceHolder.
     */
    private final SurfaceView previewView;
    /**
     * Set only while the preview surface exists; null before surfaceCreated and after
     * surfaceDestroyed, in which case startPreview starts the camera without a display.
     */
    private SurfaceHolder surfaceHolder;
    private PreviewListener previewListener;
    private ScaleGestureDetector scaleDetector;
    /**
     * Made by the first startPreview that opens a camera and then kept, with only its camera
     * replaced; while it is null, startRecording fails at once.
     */
    private MediaRecorderWrapper recorder;
    /**
     * Non-null from startRecording until the start fails or endRecording runs; it gates focus,
     * startPreview and the logging of speed runs.
     */
    private String recordingPath;
    /**
     * The engine's own record of which camera it uses, changed only when switchCamera manages to
     * open the other one.
     */
    private int facing = Camera.CameraInfo.CAMERA_FACING_BACK;
    private CameraConfig.FlashMode flashMode = CameraConfig.FlashMode.OFF;
    private String filterPath = "";
    private String overlayPath = "";
    /**
     * The speed last set; it becomes the first run of the next section.
     */
    private float speed = 1;
    /** The music switch, as the page last left it. */
    private boolean muted = SettingsStore.getInstance().getBoolean("has_mute");
    /**
     * SystemClock.uptimeMillis at the moment the recorder confirmed the section's start; run
     * offsets and recordedMs are both measured from it.
     */
    private long recordStart;
    /** The speed runs of the section being recorded: each one's start (ms after recordStart) and its speed. */
    private List<float[]> runs = new ArrayList<>();

    /**
     * Registering as the holder's callback lets surfaceCreated attach the preview once the view's
     * surface exists.
     */
    public CameraRecordEngine(Context context) {
        previewView = new SurfaceView(context);
        previewView.getHolder().addCallback(this);
    }

    @Override
    public void setVideoSize(int width, int height) {
        // The size is kept by CameraInstance, which uses it to pick the preview and recording
        // sizes the next time it opens a camera.
        CameraInstance.getInstance().setVideoSize(width, height);
    }

    @Override
    public void setPreview(View touchView, PreviewListener listener) {
        previewListener = listener;
        // Each pinch step zooms by its own factor; the end is reported with a factor of 1, which
        // leaves the zoom unchanged but tells the listener the pinch is over.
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
                // Every event goes to the scale detector first, so it sees whole gestures,
                // including the ones that also trigger focus.
                scaleDetector.onTouchEvent(event);
                // Only the first finger down starts a focus; moves and later pointers do not.
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    focus();
                }
                if (previewListener != null) {
                    previewListener.onTouch(event);
                }
                // Consuming every event keeps the following moves and ups coming to this listener.
                return true;
            }
        });
    }

    private void focus() {
        Camera camera = CameraInstance.getInstance().getCameraDevice();
        // Taps do not refocus while a section is being recorded.
        if (camera != null && recordingPath == null) {
            try {
                // Cancelling first lets a new tap restart focus even while an earlier autoFocus is
                // running; the null callback means no result is awaited.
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
        // Stays 0 when there is no camera or it cannot zoom, so the listener still hears of the
        // pinch.
        float zoomRatio = 0;
        Camera camera = CameraInstance.getInstance().getCameraDevice();
        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            if (parameters.isZoomSupported() && parameters.getMaxZoom() > 0) {
                int max = parameters.getMaxZoom();
                // The pinch's change is scaled to the zoom range and clamped to 0..max: with max
                // 60, zoom 20 and factor 1.1, round(0.1 * 60) = 6 gives 26, reported as 26 / 60,
                // about 0.43; a factor of 1 adds nothing.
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
        // While recording, each change opens a new run at its offset from recordStart: a change to
        // 0.5 at 3200 ms after the start adds {3200, 0.5}.
        if (recordingPath != null) {
            runs.add(new float[] {SystemClock.uptimeMillis() - recordStart, speed});
        }
    }

    @Override
    public void setFlashMode(CameraConfig.FlashMode mode) {
        // Kept so that applyFlashMode can reapply it whenever startPreview starts a camera; with
        // no camera open, nothing more happens now.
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
        // A mode the device lacks is skipped, leaving its flash as it was; getSupportedFlashModes
        // gives null on cameras without a flash.
        List<String> modes = parameters.getSupportedFlashModes();
        if (modes != null && modes.contains(mode)) {
            parameters.setFlashMode(mode);
            camera.setParameters(parameters);
        }
    }

    @Override
    public void startRecording(String path, final StartCallback callback) {
        // Both a recorder, which only startPreview creates, and an open camera are needed;
        // otherwise the callback hears false at once.
        if (recorder == null || !CameraInstance.getInstance().isCameraOpened()) {
            callback.onResult(false);
            return;
        }
        // Set before the recorder starts, so focus and startPreview already hold off while it
        // starts; a failed start clears it again.
        recordingPath = path;
        recorder.startRecording(path, new MediaRecorderWrapper.IRecordCallback() {
            @Override
            public void onStartRecord(boolean success) {
                if (!success) {
                    recordingPath = null;
                } else {
                    // The clock starts when the recorder reports success, not when it was asked,
                    // and the runs restart with the current speed as the first run at offset 0.
                    recordStart = SystemClock.uptimeMillis();
                    runs = new ArrayList<>();
                    runs.add(new float[] {0, speed});
                }
                callback.onResult(success);
            }
        });
    }

    @Override
    public void endRecording(boolean save, final EndCallback callback) {
        // Measured before the recorder is stopped: the time from the confirmed start up to this
        // call.
        final long recordedMs = SystemClock.uptimeMillis() - recordStart;
        // ended is false when there is no recorder or endRecord reports failure; the callback then
        // hears onFailure.
        boolean ended = recorder != null && recorder.endRecord();
        // A discarded section's file is deleted whether or not ending succeeded.
        if (!save && recordingPath != null) {
            new File(recordingPath).delete();
        }
        // The path and this section's runs are captured for the background task, since
        // recordingPath is cleared next and the next successful start puts a new list into runs.
        final String path = recordingPath;
        final List<float[]> sectionRuns = runs;
        // Clearing it lets taps focus and startPreview run again.
        recordingPath = null;
        if (ended && save) {
            // the clip is re-timed off the main thread
            ThreadUtils.executeInBackground(new Runnable() {
                @Override
                public void run() {
                    applySpeeds(path, sectionRuns, recordedMs);
                    callback.onSuccess();
                }
            });
        } else if (ended) {
            // A discarded section that ended cleanly succeeds without any re-timing.
            callback.onSuccess();
        } else {
            callback.onFailure();
        }
    }

    /**
     * Re-times each speed run of the clip by its speed (2 lasts twice as long, 0.5 half as long) with the
     * native library's ffmpeg, so that the clip lasts as long as the record timer counted. The sound changes
     * its pitch with its speed, as a tape does. The clip began before the engine heard that it had
     * (recordedMs before its end): the runs are placed back from its end, and that lead-in, which the
     * timer did not count either, is left out.
     */
    private static void applySpeeds(String path, List<float[]> runs, long recordedMs) {
        // A section recorded at speed 1 throughout needs no re-encoding.
        boolean retimed = false;
        for (float[] run : runs) {
            retimed |= run[1] != 1;
        }
        CGEFFmpegNativeLibrary.videoMetaInfo meta = new CGEFFmpegNativeLibrary.videoMetaInfo();
        // If the clip's metadata cannot be read, the file is left as recorded; either way the
        // caller goes on to onSuccess.
        if (!retimed || !CGEFFmpegNativeLibrary.getMp4FileMeta(path, meta)) {
            return;
        }
        // lead is how much longer the file is than the engine's count: a clip of 10300 for a
        // recordedMs of 10000 gives 300, and a clip shorter than the count gives 0.
        float lead = Math.max(0, meta.duration - recordedMs);
        StringBuilder graph = new StringBuilder();
        StringBuilder joined = new StringBuilder();
        for (int i = 0; i < runs.size(); i++) {
            float speed = runs.get(i)[1];
            // Each run keeps the part between its own start and the next run's start, shifted by
            // lead and turned into seconds: runs {0, 1} and {4000, 2} with a lead of 300 give
            // trim=0.300:4.300 and trim=4.300:1000000.000, where the last bound reaches past any
            // clip's end.
            String trim = String.format(Locale.US, "trim=%.3f:%.3f", (lead + runs.get(i)[0]) / 1000,
                    i + 1 < runs.size() ? (lead + runs.get(i + 1)[0]) / 1000 : 1e6f);
            // Video timestamps restart at 0 and are multiplied by the speed, then frames are
            // refilled at the source rate; audio is read as if sampled at 44100 / speed and
            // resampled back to 44100, so speed 2 gives asetrate 22050 and twice the length at a
            // lower pitch.
            graph.append(String.format(Locale.US, "[0:v]%1$s,setpts=(PTS-STARTPTS)*%2$f,fps=source_fps[v%3$d];"
                    + "[0:a]a%1$s,asetpts=PTS-STARTPTS,aresample=44100,asetrate=%4$d,aresample=44100[a%3$d];",
                    trim, speed, i, Math.round(44100 / speed)));
            // The labelled pairs are listed in run order as the inputs of concat, which joins them
            // into one video and one audio stream.
            joined.append("[v").append(i).append("][a").append(i).append(']');
        }
        // The result goes to a side file, which is then renamed over the original path so the
        // section keeps its name.
        String out = path + ".mp4";
        CGEFFmpegNativeLibrary.runFFmpegCommand(new String[] {"ffmpeg", "-i", path, "-filter_complex",
                graph.append(joined).append("concat=n=").append(runs.size()).append(":v=1:a=1[v][a]").toString(),
                "-map", "[v]", "-map", "[a]", "-c:v", "libx264", "-preset", "veryfast", "-c:a", "aac", out});
        new File(out).renameTo(new File(path));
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
        // If the other camera cannot be opened, tryOpenCamera has already released the current
        // one, so facing stays as it was and startPreview reopens the old camera.
        int other = isFrontCamera() ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
        if (CameraInstance.getInstance().tryOpenCamera(other)) {
            facing = other;
        }
        startPreview();
    }

    @Override
    public void resume() {
        // Restarting the preview reopens the camera if stop released it.
        startPreview();
    }

    @Override
    public void stop() {
        // Releases the shared camera; a later resume or startPreview opens it again.
        CameraInstance.getInstance().stopCamera();
    }

    @Override
    public boolean isCameraOpened() {
        // True while sound is on: muted starts from the saved has_mute setting, false if it was
        // never saved, and the two calls below flip it.
        return !muted;
    }

    @Override
    public void releaseCamera() {
        // Turns sound off only; the camera stays open.
        muted = true;
    }

    @Override
    public void openCamera() {
        muted = false;
    }

    /**
     * Opens the camera if needed and (re)starts its preview, unless a section is being recorded.
     */
    @Override
    public void startPreview() {
        // Skipped while recording; tryOpenCamera reuses an already open camera of this facing and
        // fails when none can be opened.
        if (recordingPath != null || !CameraInstance.getInstance().tryOpenCamera(facing)) {
            return;
        }
        Camera camera = CameraInstance.getInstance().getCameraDevice();
        try {
            // Without a surface the preview starts with no display; surfaceCreated calls this
            // again once the surface exists.
            if (surfaceHolder != null) {
                camera.setPreviewDisplay(surfaceHolder);
            }
        } catch (IOException e) {
            Log.d(TAG, "setPreviewDisplay failed: " + e.getMessage());
        }
        // Reapplied on each start so a reopened or switched camera follows flashMode.
        applyFlashMode(camera);
        camera.startPreview();
        // One recorder serves the engine's lifetime; after a switch or reopen it is only handed
        // the new camera.
        if (recorder == null) {
            recorder = new MediaRecorderWrapper(camera);
        } else {
            recorder.setCamera(camera);
        }
        if (previewListener != null) {
            // The size reported is the preview size CameraInstance picked for the wanted video
            // size.
            Camera.Size size = camera.getParameters().getPreviewSize();
            previewListener.onSizeChanged(size.width, size.height);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceHolder = holder;
        // Only an already opened camera is restarted here; otherwise the first startPreview both
        // opens it and finds this surface.
        if (CameraInstance.getInstance().isCameraOpened()) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Dropped so a later startPreview does not attach a destroyed surface.
        surfaceHolder = null;
    }
}
