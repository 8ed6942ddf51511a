/*
 * Tests FFMPEGFrameRender playback and OffscreenRender2File export on generated clips. The frame
 * render is initialized, waited on until prepared, played at double speed, paused, seeked and run
 * to its end; the offscreen render joins two clips with a speed, background music and a timed
 * desaturating filter, and its output's size, length, audio and colours are probed. Callbacks
 * arrive on the main looper that Clips.await runs.
 */
package cn.uc.eagle.nativePort;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import cn.uc.eagle.Clips;
import cn.uc.eagle.callback.EagleCallback;
import cn.uc.eagle.myUtils.FilterTimeApplyType;
import cn.uc.eagle.nativePort.bean.MediaPlayerInfo;
import cn.uc.eagle.shadows.FFmpeg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RenderersTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final List<Float> progress = new ArrayList<>();
    private final List<Integer> positions = new ArrayList<>();
    private MediaPlayerInfo prepared;
    /**
     * Null until onFinish, so the wait ends on either outcome.
     */
    private Boolean finishedOk;
    private int finished;

    @Test
    public void frameRenderPreparesPlaysAndReportsProgress() throws Exception {
        String clip = Clips.video(folder.getRoot(), "a", 1000);
        FFMPEGFrameRender render = new FFMPEGFrameRender();
        render.setPreparedRenderCallback(new EagleCallback.OnPreparedRenderCallback() {
            @Override
            public void onPrepared(MediaPlayerInfo info) {
                prepared = info;
            }

            @Override
            public void onProgress(int current, int total) {
                positions.add(current);
                // onProgress gives times in milliseconds, about 1000 here, while getTotalTime and
                // the timestamps are in microseconds.
                assertEquals(1000, total, 100);
            }
        });

        assertTrue(render.init(clip, 320, 560));
        // A second init on the same render is refused.
        assertFalse(render.init(clip, 320, 560));
        Clips.await(() -> prepared != null);
        assertEquals(64, render.getVideoWidth());
        // One second is 1000000 microseconds, within 100000.
        assertEquals(1000000, render.getTotalTime(), 100000);

        render.setVideoSpeed(2f);
        render.start();
        Clips.await(() -> !positions.isEmpty() && positions.get(positions.size() - 1) > 300);
        render.pause();
        assertTrue(render.isPause());
        // Seeking while paused moves the timestamp to 800000 at once, within 1000 microseconds.
        render.seek(800000);
        assertEquals(800000, render.getCurrentTimestamp(), 1000);
        render.start();
        // at twice the speed the last 0.2 s pass in 0.1 s, then the player stops at the end
        Clips.await(() -> render.isPause());
        // At the end the current timestamp equals the total exactly.
        assertEquals(render.getTotalTime(), render.getCurrentTimestamp());
        // render still draws a frame after playback has stopped.
        assertTrue(render.render(320, 560, false));

        render.release();
        // After release the timestamp reads -1.
        assertEquals(-1, render.getCurrentTimestamp());
    }

    @Test
    public void offscreenRenderJoinsTheClipsWithMusicSpeedAndTimedFilter() throws Exception {
        String[] clips = {Clips.video(folder.getRoot(), "a", 1000), Clips.video(folder.getRoot(), "b", 1000)};
        String out = new File(folder.getRoot(), "out.mp4").getPath();
        OffscreenRender2File render = new OffscreenRender2File();
        render.setProgressCallback(new OffscreenRender2File.OnProgressCallback() {
            @Override
            public void onProgress(float f) {
                progress.add(f);
            }

            @Override
            public void onFinish(boolean isOk) {
                finished++;
                finishedOk = isOk;
            }
        });
        // 64x112 is the clips' size and 32x56 the output size, checked below.
        assertTrue(render.init(64, 112, 32, 56));
        // Speed 2 turns 2000 ms of joined clips into the 1000 ms checked below.
        render.setVideoSpeed(2f);
        // The 3 s mp3 outlasts the output, which keeps the video's length.
        render.setBackgroundMp3(Clips.mp3(folder.getRoot(), "m", 3000));
        // Desaturates from 0 to 500 by ms; the checks below find grey at 0.2 s and green at 0.8 s
        // of the output.
        render.addFilterwidthconfig("@adjust saturation 0", 0, 500, FilterTimeApplyType.FilterTimeBy_MS);

        assertTrue(render.process(clips, out));
        Clips.await(() -> finishedOk != null);

        assertTrue(finishedOk);
        assertEquals(1, finished);
        assertFalse(progress.isEmpty());
        for (float f : progress) {
            assertTrue(f >= 0 && f <= 1);
        }
        FFmpeg.Media media = FFmpeg.probe(out);
        assertEquals(32, media.width);
        assertEquals(1000, media.durationMs, 150);
        assertTrue(media.hasAudio);
        int[] gray = Clips.pixel(out, 0.2);
        int[] green = Clips.pixel(out, 0.8);
        // Grey means red close to green; unfiltered, the middle bar's green exceeds its red by
        // over 100.
        assertTrue(Math.abs(gray[0] - gray[1]) < 20);
        assertTrue(green[1] - green[0] > 100);
        render.release();
    }
}
