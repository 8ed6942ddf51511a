package cn.uc.eagle.nativePort;

import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.util.Log;

import cn.uc.eagle.camera.CameraInstance;

import java.io.File;
import java.io.IOException;

/**
 * java层MediaRecorder录制封装
 */
public class MediaRecorderWrapper {

    private Camera mCamera;
    private MediaRecorder mMediaRecorder;
    private File mOutputFile;
    private final String TAG = "MediaRecorderWrapper";
    private boolean isRecording = false;
    private String mFileName;

    public MediaRecorderWrapper(Camera camera) {
        mCamera = camera;
    }

    public void setCamera(Camera camera) {
        mCamera = camera;
    }

    public boolean endRecord() {
        if (isRecording) {
            // stop recording and release the recorder
            try {
                mMediaRecorder.stop();  // stop the recording
            } catch (Exception e) {
                Log.d(TAG, "RuntimeException: stop() is called immediately after start()");
                // A failed stop leaves a broken output file, so it is deleted and the recorder is
                // released.
                mOutputFile.delete();
                releaseMediaRecorder();
                isRecording = false;
                return false;
            }

            releaseMediaRecorder(); // release the MediaRecorder object
            isRecording = false;
            return true;
        }
        return false;
    }

    public void startRecording(String fileName, IRecordCallback callback) {
        mFileName = fileName;

        // Acts as a toggle: when already recording this stops and releases instead of starting,
        // and the callback is never called.
        if (isRecording) {
            // stop recording and release the recorder
            try {
                mMediaRecorder.stop();  // stop the recording
            } catch (RuntimeException e) {
                // RuntimeException is thrown when stop() is called immediately after start().
                // In this case the output file is not properly constructed and should be deleted.
                Log.d(TAG, "RuntimeException: stop() is called immediately after start()");
                mOutputFile.delete();
            }
            releaseMediaRecorder(); // release the MediaRecorder object

            isRecording = false;
        } else {
            // prepare and start recording in the background
            new MediaPrepareTask(callback).execute(null, null, null);
        }
    }

    private void releaseMediaRecorder() {
        if (mMediaRecorder != null) {
            mMediaRecorder.reset();   // clear recorder configuration
            mMediaRecorder.release(); // release the recorder object
            mMediaRecorder = null;
        }
    }

    private void releaseCamera() {
        if (mCamera != null) {
            // Releasing hands the camera back to the system; the field is cleared so it is not
            // released twice.
            mCamera.release();        // release the camera for other applications
            mCamera = null;
        }
    }

    private boolean prepareVideoRecorder(boolean bOptimize) {

        Camera.Parameters parameters = mCamera.getParameters();

        parameters.getSupportedPreviewSizes();
        parameters.getSupportedVideoSizes();
        // The optimized size comes from the shared CameraInstance, not from the supported sizes
        // read above.
        Camera.Size optimalSize = CameraInstance.getInstance().getOptimizeSize();

        //使用自己宽高的CamcorderProfile
        CamcorderProfile profile = CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH);
        // Only the optimized attempt overrides the frame size; the retry keeps the QUALITY_HIGH
        // profile's own size.
        if (bOptimize) {
            profile.videoFrameWidth = optimalSize.width;
            profile.videoFrameHeight = optimalSize.height;
        }
        profile.fileFormat = MediaRecorder.OutputFormat.MPEG_4;
        // Fixed bitrate of 1650000 bits per second, about 1.65 Mbit/s, replaces the profile's
        // default.
        profile.videoBitRate = 1650000;
        profile.videoCodec = MediaRecorder.VideoEncoder.H264;
        profile.audioCodec = MediaRecorder.AudioEncoder.AAC;

        mCamera.setParameters(parameters);

        mMediaRecorder = new MediaRecorder();

        // Step 1: Unlock and set camera to MediaRecorder
        mCamera.unlock();
        mMediaRecorder.setCamera(mCamera);

        // Step 2: Set sources
        mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);

        // Step 3: Set a CamcorderProfile
        mMediaRecorder.setProfile(profile);

        // Step 5: Set the output file
        mOutputFile = new File(mFileName);
        if (mOutputFile != null) {
            mMediaRecorder.setOutputFile(mOutputFile.getPath());
        } else {
            return false;
        }

        // Step 6: Prepare configured MediaRecorder
        try {
            mMediaRecorder.prepare();
        } catch (IllegalStateException e) {
            Log.d(TAG, "IllegalStateException preparing MediaRecorder: " + e.getMessage());
            // On failure the recorder is released and the camera locked again, so the next attempt
            // starts from a fresh MediaRecorder.
            releaseMediaRecorder();
            mCamera.lock();
            return false;
        } catch (IOException e) {
            Log.d(TAG, "IOException preparing MediaRecorder: " + e.getMessage());
            releaseMediaRecorder();
            mCamera.lock();
            return false;
        }
        return true;
    }

    public interface IRecordCallback {
        void onStartRecord(boolean success);
    }


    class MediaPrepareTask extends AsyncTask<Void, Void, Boolean> {

        private IRecordCallback callback;

        public MediaPrepareTask(IRecordCallback callback) {
            this.callback = callback;
        }

        @Override
        protected void onPreExecute() {
            // 可以在这预处理文件创建
            super.onPreExecute();
        }


        @Override
        protected Boolean doInBackground(Void... voids) {
            // 后台线程处理媒体录制相关
            boolean success;
            if (prepareVideoRecorder(true)) {
                // Camera is available and unlocked, MediaRecorder is prepared,
                // now you can start recording
                try {
                    mMediaRecorder.start();
                } catch (Exception e) {
                    // retry without the optimized frame size
                    releaseMediaRecorder();
                    mCamera.lock();
                    try {
                        if (!prepareVideoRecorder(false)) {
                            return false;
                        }
                        mMediaRecorder.start();
                    } catch (Exception retryError) {
                        releaseMediaRecorder();
                        mCamera.lock();
                        return false;
                    }
                }
                // Set from the background thread and read by endRecord and startRecording on other
                // threads.
                isRecording = true;
                success = true;
            } else {
                // prepare didn't work, release the recorder
                releaseMediaRecorder();
                success = false;
            }
            return success;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            if (callback != null) {
                callback.onStartRecord(success);
            }
        }
    }

}
