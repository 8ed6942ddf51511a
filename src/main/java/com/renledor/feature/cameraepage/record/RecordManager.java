/*
 * Coordinates video recording for a project. It drives a RecordEngine, which handles the camera,
 * preview, filters and file output, and a RecordTimer, which measures each clip in speed-scaled
 * time. startRecording checks completion, free storage and remaining duration, and asks the engine
 * to start a new file. Only after the engine reports success does it start the timer, from a
 * posted runnable. timerListener forwards progress, splits each clip into runs of constant speed,
 * and on segment end tells the engine to finish the file, then adds a ClipInfo to the project.
 * Many methods read the project without a null check, so setProject must come first.
 */
package com.renledor.feature.cameraepage.record;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.renledor.camera.CameraRecordEngine;
import com.renledor.camera.engine.RecordEngine;
import com.renledor.camera.preview.PreviewListener;
import com.renledor.feature.commom.Project;
import com.renledor.feature.commom.ProjectManager;
import com.renledor.feature.commom.model.ClipInfo;
import com.renledor.feature.commom.model.ClipItem;
import com.renledor.feature.commom.model.ClipRecorder;
import com.renledor.feature.commom.model.FilterItem;
import com.renledor.feature.commom.model.ProgressSegment;
import com.renledor.feature.commom.model.SegmentInfo;
import com.renledor.storage.StorageUtil;
import com.renledor.ui.toast.ToastHelper;
import com.renledor.video.R;
import com.ucweb.common.util.AssertUtil;
import com.ucweb.common.util.thread.ThreadUtils;

import java.util.ArrayList;

public class RecordManager {

    /**
     * Shared by all instances. The constructor passes these values to the engine as the video
     * size, and each saved ClipInfo records them, so changing them after construction only alters
     * clip metadata.
     */
    public static int previewWidth = 540;
    public static int previewHeight = 960;

    /**
     * Slack used to decide that an unlimited project is full, in the project's duration units. For
     * example, with a max of 15000 the project counts as complete from 14900 recorded.
     */
    public static double durationThreshold = 100;


    RecordEngine engine;
    Project      project;

    private ClipRecorder  clipRecorder;
    private RecordTimer   timer;
    /**
     * Set to true in the posted runnable after the engine start succeeds, and set back to false
     * once the engine's end callback runs. isRecording reads it.
     */
    volatile      boolean recording = false;
    /**
     * The last value given to setSpeed, which appendClip copies onto new recorders. startRecording
     * takes its own speed argument instead.
     */
    private float         speed     = 1;

    /**
     * When true, the end of the current clip, whether it succeeded or failed, also stops the
     * engine. cancelStop clears it.
     */
    boolean stopRequested = false;
    private Context context;

    RecordListener listener;


    /**
     * Handles the timer's events, which RecordTimer posts to the main thread. It keeps per-clip
     * state: segments collects the runs of constant speed, while lastSpeed and lastProgress mark
     * where the current run began.
     */
    private RecordTimer.TimerListener timerListener = new RecordTimer.TimerListener() {
        private float           lastSpeed;
        private ProgressSegment segments;
        private float           lastProgress;


        @Override
        public void onStart(float speed) {
            if (listener != null) {
                listener.onRecordingChanged(recording);
            }
            // A new ProgressSegment is created for each clip, so runs from earlier clips never
            // carry into this one.
            segments = new ProgressSegment();
            segments.speed = speed;
            lastSpeed = speed;
            lastProgress = 0;

        }

        @Override
        public void onProgress(long current, long total, float speed) {
            if (listener != null)
                listener.onProgress(current, total, speed);

            // Close the running segment whenever the speed changes
            if (lastSpeed != speed) {
                final SegmentInfo speedRun = new SegmentInfo();
                // Example: recording at speed 1 from 0 and switching to 2 at current 1200 records
                // a run of 1200 at speed 1. The next run is then measured from 1200.
                speedRun.duration = current - lastProgress;
                speedRun.speed = lastSpeed;
                segments.addSegment(speedRun);
                lastSpeed = speed;
                lastProgress = current;
            }

        }

        @Override
        public void onSegmentEnd(final String filePath, final long timespan, final boolean success, final long sectionTime) {
            // The engine finishes the file first. The clip is only added to the project once the
            // engine calls onSuccess.
            engine.endRecording(success, new RecordEngine.EndCallback() {
                @Override
                public void onSuccess() {
                    ThreadUtils.postToMain(new Runnable() {
                        @Override
                        public void run() {
                            recording = false;
                            if (listener != null) {
                                // success comes from the timer. It is true when the timer hits its
                                // limit or requestStopUnlimited is called, and false when
                                // stopRecording is called, in which case the clip is not added.
                                if (success) {
                                    // The last run closes at timespan, which the timer caps at the
                                    // clip limit. With a limit of 3000 and a switch at 1200, the
                                    // final run is 1800.
                                    SegmentInfo speedRun = new SegmentInfo();
                                    speedRun.duration = timespan - lastProgress;
                                    speedRun.speed = lastSpeed;
                                    segments.addSegment(speedRun);
                                    segments.duration = sectionTime;

                                    ClipInfo info = new ClipInfo();
                                    info.path = filePath;
                                    info.duration = sectionTime;
                                    info.width = previewWidth;
                                    info.height = previewHeight;
                                    info.rearCamera = !engine.isFrontCamera();
                                    info.segments = segments;
                                    // The clip takes its params from the project's current
                                    // recorder at the moment the clip is saved.
                                    info.params = project.getCurrentRecorder().params.snapshot();
                                    project.addClip(info);
                                    listener.onSegmentSaved(true, sectionTime);
                                } else {
                                    listener.onStopped();
                                }
                            }
                        }
                    });

                    Log.d("tag", "endRecordingOK sectionTime " + sectionTime);

                    // This sits outside the posted runnable, so the engine stop does not wait for
                    // the bookkeeping above.
                    if (stopRequested) {
                        engine.stop();
                    }
                }

                @Override
                public void onFailure() {
                    Log.d("tag", "endRecordFailed");
                    ThreadUtils.postToMain(new Runnable() {
                        @Override
                        public void run() {
                            recording = false;
                            if (listener != null)
                                listener.onSegmentSaved(false, sectionTime);
                        }
                    });
                    if (stopRequested) {
                        engine.stop();
                    }
                }
            });

        }
    };

    /**
     * Creates the engine and timer and connects timerListener once. No project exists yet, so
     * setProject must be called before recording.
     */
    public RecordManager(Context context) {
        this.context = context;
        engine = new CameraRecordEngine(context);
        engine.setVideoSize(previewWidth, previewHeight);
        timer = new RecordTimer();
        timer.addListener(timerListener);
    }

    public Project getProject() {
        return project;
    }


    public ClipRecorder getRecorder() {
        // Returns null until setClipRecorder or appendClip supplies a recorder.
        return clipRecorder != null ? clipRecorder.copy() : null;
    }

    public void setClipRecorder(ClipRecorder recorder) {
        clipRecorder = recorder;
    }

    public void bindPreview(View cameraPreview, PreviewListener listener) {
        engine.setPreview(cameraPreview, listener);
    }

    /**
     * Also writes the speed onto the project's current recorder when a project is set.
     */
    public void setSpeed(float speed) {
        this.speed = speed;
        if (getProject() != null) {
            getProject().getCurrentRecorder().speed = speed;
        }
    }

    public RecordEngine getEngine() {
        return engine;
    }

    public void setRecordListener(RecordListener listener) {
        this.listener = listener;
    }

    public boolean isRecordingComplete() {
        // At least one clip is required. An unlimited project (section count -1) is complete once
        // its recorded duration reaches max minus durationThreshold. Any other project is complete
        // when every section has a clip, for example 3 sections and 3 clips.
        return project != null && project.getClipCount() > 0 &&
                (isUnlimited() ? project.getRecordedDuration() >= project.getMaxDuration() - durationThreshold : project.getSectionCount() == project.getClipCount());
    }

    public boolean hasClips() {
        return project != null && project.getClipCount() > 0;
    }

    /**
     * Stamps the manager's speed on the recorder, registers it with the project and makes it
     * current. A null recorder is ignored, and a project must be set.
     */
    public void appendClip(ClipRecorder recorder) {
        if (recorder != null) {
            recorder.speed = speed;
            project.addRecorder(recorder);
            setClipRecorder(recorder);
        }
    }

    public void applyFilter(FilterItem filter) {
        // A null filter sends an empty path to the engine; applyOverlay does the same for a null
        // item.
        String filterPath = filter != null ? filter.path : "";
        engine.setFilter(filterPath);
    }

    public void applyOverlay(ClipItem item) {
        String mask = item != null ? item.overlayPath : "";
        engine.setOverlay(mask);
    }

    public void seekToStart() {
        // The engine and the timer get the same speed so that recorded time and counted time stay
        // in step; seekToEnd does the same with the last speed.
        engine.setSpeed(project.getFirstSpeed());
        timer.setSpeed(project.getFirstSpeed());
    }

    public void seekToEnd() {
        engine.setSpeed(project.getLastSpeed());
        timer.setSpeed(project.getLastSpeed());
    }

    /**
     * Does nothing when the project is already complete or no time remains, and shows a toast when
     * storage is low. The engine speed is set before the start request. The timer's speed, its
     * start with the remaining duration as the limit, and the recording flag are all set only
     * after success. On failure a toast is shown and the timer never starts.
     */
    public void startRecording(final float speed) {
        if (!isRecordingComplete()) {
            if (StorageUtil.hasEnoughSpace()) {
                long remaining = computeRemainingDuration();
                if (remaining > 0) {
                    final String filePath = StorageUtil.createVideoPath();
                    engine.setSpeed(speed);
                    engine.startRecording(filePath, new RecordEngine.StartCallback() {
                        @Override
                        public void onResult(final boolean success) {
                            if (success) {
                                ThreadUtils.postToMain(new Runnable() {
                                    @Override
                                    public void run() {
                                        timer.setSpeed(speed);
                                        timer.start(filePath, remaining);
                                        recording = success;
                                    }
                                });
                            } else {
                                ToastHelper.getInstance().show(R.string.camera_record_fail);
                            }
                            Log.d("tag", "startRecordingOver sucess " + success);
                        }
                    });
                }
            } else {
                ToastHelper.getInstance().show(R.string.camera_cache_size_not_enough);
            }
        }
    }

    // Unlimited projects share one total duration; otherwise each section gets an equal share
    private long computeRemainingDuration() {
        long remaining;
        if (isUnlimited()) {
            long usedSpan = 0;
            ArrayList<ClipInfo> clips = project.getClips();
            if (clips != null && clips.size() > 0) {
                for (ClipInfo info : clips) {
                    // Adds up each clip's stored segment duration (its sectionTime at save),
                    // counting null entries as 0. Example: a max of 60000 with clips of 20000 and
                    // 15000 leaves 25000.
                    usedSpan += (info != null ? info.segments.duration : 0);
                }
            }
            remaining = project.getMaxDuration() - usedSpan;
        } else {
            // Each section gets a fixed share. A max of 30000 over 3 sections gives 10000 for
            // every clip, regardless of what is already recorded.
            remaining = project.getMaxDuration() / project.getSectionCount();
        }
        return remaining;
    }


    public boolean isRecording() {
        return recording;
    }

    public boolean isUnlimited() {
        // -1 marks a project without a fixed section count.
        return project.getSectionCount() == -1;
    }


    /**
     * Ends the current clip as successful, so it is saved. For sectioned projects this has no
     * effect; their timer stops at its limit.
     */
    public void requestStopUnlimited() {
        if (isUnlimited()) {
            timer.stop(true);
        }
    }


    /**
     * project.finish goes in the first runnable, and finish is passed as the follow-up runnable.
     */
    public void finishProjectAsync(Runnable finish) {
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                project.finish();
            }
        }, finish);

    }


    public void startPreview() {
        engine.startPreview();
    }


    /**
     * Clears the stop request and resumes the engine, so the next clip end no longer stops it.
     */
    public void cancelStop() {
        stopRequested = false;
        engine.resume();
    }


    /**
     * If the timer is running, it stops with success false: the clip is ended without being saved,
     * and the end callback stops the engine because stopRequested is set. Otherwise the engine
     * stops at once.
     */
    public void stopRecording() {
        stopRequested = true;
        if (timer.isRunning()) {
            timer.stop(false);

        } else {
            engine.stop();

        }
    }

    /**
     * Registers the project with ProjectManager under its id only when it differs from the current
     * one. A null project fails the assertion.
     */
    public void setProject(Project newProject) {
        AssertUtil.notNull(newProject);
        if (newProject != project) {
            project = newProject;
            ProjectManager.getInstance().put(project.getId(), project);
        }
    }


    public boolean isCameraOpened() {
        return engine.isCameraOpened();
    }


    public void releaseCamera() {

        engine.releaseCamera();
    }

    public void openCamera() {

        engine.openCamera();
    }

    /**
     * The timer-driven callbacks arrive through runnables posted to the main thread.
     */
    public interface RecordListener {

        public void onRecordingChanged(boolean isRecording);

        public void onSegmentSaved(boolean success, long time);

        public void onStopped();

        public void onProgress(long current, long total, float speed);
    }
}
