package cn.uc.eagle.shadows;

import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;

import org.robolectric.annotation.internal.DoNotInstrument;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;

/**
 * Stand-in for the phone's camera device (not in the project): registers under Robolectric a back camera (id 0) and
 * a front camera (id 1) with their high-quality recording profile (640x480, 30 fps, H.264 and AAC in MPEG-4).
 * Robolectric's ShadowCamera gives them parameters, preview sizes, unlock and setParameters;
 * ShadowRecordingMediaRecorder records their video.
 */
@DoNotInstrument
public final class DeviceStandIn {

    private DeviceStandIn() {
    }

    /** Call at the host's start and before each test: Robolectric clears cameras and profiles between tests. */
    public static void install() {
        int[] facings = {Camera.CameraInfo.CAMERA_FACING_BACK, Camera.CameraInfo.CAMERA_FACING_FRONT};
        for (int id = 0; id < facings.length; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = facings[id];
            info.orientation = id == 0 ? 90 : 270;
            ShadowCamera.addCameraInfo(id, info);
            ShadowCamcorderProfile.addProfile(id, CamcorderProfile.QUALITY_HIGH, ShadowCamcorderProfile.createProfile(
                    30, CamcorderProfile.QUALITY_HIGH, MediaRecorder.OutputFormat.MPEG_4,
                    MediaRecorder.VideoEncoder.H264, 2000000, 30, 640, 480,
                    MediaRecorder.AudioEncoder.AAC, 96000, 44100, 1));
        }
    }
}
