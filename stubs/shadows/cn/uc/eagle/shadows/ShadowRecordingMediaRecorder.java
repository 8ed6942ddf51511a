package cn.uc.eagle.shadows;

import android.media.MediaRecorder;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.internal.DoNotInstrument;
import org.robolectric.shadows.ShadowMediaRecorder;

/**
 * Stand-in for the camera's video recording (MediaRecorder on a device): Robolectric's ShadowMediaRecorder keeps
 * the settings, and when a recording stops this leaves at the output path a real MP4 of the recorded length (on
 * the Android clock) and video size: an ffmpeg test pattern with silent audio.
 */
@DoNotInstrument
@Implements(MediaRecorder.class)
public class ShadowRecordingMediaRecorder extends ShadowMediaRecorder {

    private long startedAt;

    @Implementation
    @Override
    protected void start() {
        super.start();
        startedAt = SystemClock.uptimeMillis();
    }

    @Implementation
    @Override
    protected void stop() {
        super.stop();
        int rate = getVideoFrameRate() > 0 ? getVideoFrameRate() : 30;
        // A take shorter than one frame still gets one frame here, while Android's stop() throws
        // when it received no data.
        long lengthMs = Math.max(SystemClock.uptimeMillis() - startedAt, 1000 / rate);
        if (getOutputPath() != null) {
            FFmpeg.run(null, 0, null, "-f", "lavfi", "-i", "testsrc=size=" + getVideoWidth() + "x" + getVideoHeight()
                            + ":rate=" + rate, "-f", "lavfi", "-i", "anullsrc=r=44100:cl=mono", "-t", FFmpeg.seconds(lengthMs),
                    "-c:v", "libx264", "-preset", "veryfast", "-pix_fmt", "yuv420p", "-c:a", "aac", getOutputPath());
        }
    }
}
