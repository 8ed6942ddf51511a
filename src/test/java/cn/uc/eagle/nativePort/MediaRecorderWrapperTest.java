/*
 * Tests MediaRecorderWrapper on a back camera opened before each test: one test records a section
 * and checks its length, width and audio with FFmpeg.probe, the other installs a MediaRecorder
 * whose start throws and checks that failure is reported. startRecording reports success through a
 * callback, so both wait on started before calling endRecord, which says whether a section was
 * ended.
 */
package cn.uc.eagle.nativePort;

import android.hardware.Camera;
import android.media.MediaRecorder;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.internal.DoNotInstrument;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.time.Duration;

import cn.uc.eagle.Clips;
import cn.uc.eagle.camera.CameraInstance;
import cn.uc.eagle.shadows.DeviceStandIn;
import cn.uc.eagle.shadows.FFmpeg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MediaRecorderWrapperTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Null until the start callback runs, so await can tell "not yet" from a false result.
     */
    private Boolean started;

    @Before
    public void setUp() {
        DeviceStandIn.install();
        // The wrapper takes the device of this opened camera, so the open has to succeed first.
        assertTrue(CameraInstance.getInstance().tryOpenCamera(Camera.CameraInfo.CAMERA_FACING_BACK));
    }

    @Test
    public void recordsASectionOfTheRecordedLength() throws Exception {
        String path = new File(folder.getRoot(), "section.mp4").getPath();
        MediaRecorderWrapper recorder = new MediaRecorderWrapper(CameraInstance.getInstance().getCameraDevice());

        recorder.startRecording(path, success -> started = success);
        Clips.await(() -> started != null);
        assertTrue(started);
        // The probed duration below is checked against this 1200 ms advance of the system clock.
        ShadowSystemClock.advanceBy(Duration.ofMillis(1200));

        assertTrue(recorder.endRecord());
        // A second endRecord has no section to end and returns false.
        assertFalse(recorder.endRecord());
        FFmpeg.Media media = FFmpeg.probe(path);
        assertEquals(1200, media.durationMs, 150);
        // The section's width is the camera's optimized size.
        assertEquals(CameraInstance.getInstance().getOptimizeSize().width, media.width);
        assertTrue(media.hasAudio);
    }

    /** A recorder that will not start, as on a device that refuses the video size it is given. */
    @DoNotInstrument
    @Implements(MediaRecorder.class)
    public static class ShadowFailingMediaRecorder extends ShadowMediaRecorder {
        @Implementation
        @Override
        protected void start() {
            // Throwing here makes the wrapper report false through its start callback.
            throw new IllegalStateException("start failed");
        }
    }

    @Test
    @Config(shadows = ShadowFailingMediaRecorder.class)
    public void aRecorderThatWillNotStartReportsFailure() throws Exception {
        MediaRecorderWrapper recorder = new MediaRecorderWrapper(CameraInstance.getInstance().getCameraDevice());

        recorder.startRecording(new File(folder.getRoot(), "section.mp4").getPath(), success -> started = success);
        Clips.await(() -> started != null);

        assertFalse(started);
        // With no section started, endRecord returns false.
        assertFalse(recorder.endRecord());
    }
}
