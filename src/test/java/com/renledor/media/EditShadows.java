package com.renledor.media;

import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;

import cn.uc.eagle.nativePort.FFMPEGFrameRender;
import cn.uc.eagle.nativePort.OffscreenRender2File;
import cn.uc.eagle.shadows.ShadowFFMPEGFrameRender;
import cn.uc.eagle.shadows.ShadowOffscreenRender2File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test helpers of the edit page: the native stand-ins' last renderers, recorded clips made with ffmpeg, and
 * waiting for the worker threads.
 */
public final class EditShadows {

    /** The preview player's renderer, as the stand-in keeps it. */
    @Implements(FFMPEGFrameRender.class)
    public static class Render extends ShadowFFMPEGFrameRender {
        /**
         * Set by whichever instance most recently created a recorder. It is static, so it outlives
         * a test; read it only after the test's own player has asked for a recorder.
         */
        public static Render last;

        @Implementation
        @Override
        protected long nativeCreateRecorder() {
            // Recorded before delegating, so the shadow is reachable from the moment a recorder is
            // requested.
            last = this;
            return super.nativeCreateRecorder();
        }
    }

    /** The exporter's offscreen renderer, as the stand-in keeps it. */
    @Implements(OffscreenRender2File.class)
    public static class Export extends ShadowOffscreenRender2File {
        public static Export last;

        @Implementation
        @Override
        protected long nativeCreateRenderer() {
            last = this;
            return super.nativeCreateRenderer();
        }
    }

    /** A recorded clip: seconds of ffmpeg's test pattern with silent sound, 180x320 at 30 fps. */
    public static String clip(File dir, int seconds) throws Exception {
        // The file is created empty inside dir; "-y" lets ffmpeg write over it.
        File out = File.createTempFile("clip", ".mp4", dir);
        Process process = new ProcessBuilder("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i",
                "testsrc=size=180x320:rate=30:duration=" + seconds, "-f", "lavfi", "-i", "anullsrc=r=44100:cl=stereo",
                "-shortest", "-c:v", "libx264", "-pix_fmt", "yuv420p", "-c:a", "aac", out.getPath())
                .inheritIO().start();
        // A non-zero exit fails the test here, rather than later on a broken clip.
        assertEquals(0, process.waitFor());
        return out.getPath();
    }

    /** Runs the main looper and lets the workers go on until done is true. */
    public static void waitFor(Callable<Boolean> done) throws Exception {
        // 600 rounds, each moving the looper clock 50ms and sleeping 25ms of real time: at least
        // 15s of wall time and 30s of looper time before giving up.
        for (int i = 0; i < 600; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (done.call()) {
                return;
            }
            // Worker threads don't run on the looper clock, so real time has to pass for them to
            // progress.
            Thread.sleep(25);
        }
        fail("timed out");
    }

    private EditShadows() {
    }
}
