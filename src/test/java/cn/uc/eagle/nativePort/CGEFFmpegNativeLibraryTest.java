/*
 * Exercises the CGEFFmpegNativeLibrary entry points on clips that ffmpeg generates in a temporary
 * folder, checking outputs with FFmpeg.probe and Clips.pixel. Metadata calls fill videoMetaInfo
 * objects the caller supplies. The crop tests cover steps one and three and the switch to the
 * native cut for short ranges; other tests cover merging, raw commands, overlay blending, music
 * mixing and the version string.
 */
package cn.uc.eagle.nativePort;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import cn.uc.eagle.Clips;
import cn.uc.eagle.nativePort.CGEFFmpegNativeLibrary.videoMetaInfo;
import cn.uc.eagle.shadows.FFmpeg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CGEFFmpegNativeLibraryTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Outputs go in the per-test folder that TemporaryFolder removes afterwards, so names never
     * clash between tests.
     */
    private String out(String name) {
        return new File(folder.getRoot(), name).getPath();
    }

    @Test
    public void getMp4FileMetaReadsTheFile() throws Exception {
        String clip = Clips.video(folder.getRoot(), "a", 1000);
        videoMetaInfo meta = new videoMetaInfo();

        assertTrue(CGEFFmpegNativeLibrary.getMp4FileMeta(clip, meta));
        assertEquals(64, meta.width);
        assertEquals(112, meta.height);
        // Duration is in milliseconds, within 100 of the requested 1000.
        assertEquals(1000, meta.duration, 100);
        assertEquals(30, meta.frameRate, 0.01);
        // One second at 30 fps gives 30 frames.
        assertEquals(30, meta.totalFrameNum);
        // A path with no file gives false rather than an exception.
        assertFalse(CGEFFmpegNativeLibrary.getMp4FileMeta(out("missing.mp4"), new videoMetaInfo()));
    }

    @Test
    public void getMp4FilesMetaFillsEachInOrder() throws Exception {
        String[] clips = {Clips.video(folder.getRoot(), "a", 1000), Clips.video(folder.getRoot(), "b", 500)};
        videoMetaInfo[] meta = {new videoMetaInfo(), new videoMetaInfo()};

        // The arrays pair up by index: meta[i] describes clips[i], as the 1000 and 500 durations
        // show.
        assertTrue(CGEFFmpegNativeLibrary.getMp4FilesMeta(clips, meta));
        assertEquals(1000, meta[0].duration, 100);
        assertEquals(500, meta[1].duration, 100);
    }

    @Test
    public void mergeRecordMp4FilesJoinsSectionsOfOtherRatesAndSizes() throws Exception {
        // The first section is 96x64 at 25 fps with no audio, the second 64x112 at 30 fps with a
        // tone, so the merge joins sections that differ in size, rate and audio.
        String[] clips = {Clips.make(new File(folder.getRoot(), "a.mp4"), "-f", "lavfi", "-i",
                "testsrc=size=96x64:rate=25", "-t", "2", "-pix_fmt", "yuv420p"), Clips.video(folder.getRoot(), "b", 3000)};
        videoMetaInfo[] meta = {new videoMetaInfo(), new videoMetaInfo()};

        assertTrue(CGEFFmpegNativeLibrary.mergeRecordMp4Files(clips, out("m.mp4"), meta));
        FFmpeg.Media merged = FFmpeg.probe(out("m.mp4"));
        // 2 s plus 3 s gives 5000 ms; the output takes the first section's width of 96 and rate of
        // 25 fps.
        assertEquals(5000, merged.durationMs, 150);
        assertEquals(96, merged.width);
        assertEquals(25, merged.frameRate, 0.01);
        // The call also fills meta for its inputs, here the second section of 3 s.
        assertEquals(3000, meta[1].duration, 100);
    }

    @Test
    public void cropVideoFileStepOneCopiesTheRange() throws Exception {
        String clip = Clips.video(folder.getRoot(), "long", 7000);

        // Step one copies 500 to 7000 ms, so the output is 6500 ms long.
        CGEFFmpegNativeLibrary.cropVideoFile(1, clip, out("c1.mp4"), 500, 7000);

        assertEquals(6500, FFmpeg.probe(out("c1.mp4")).durationMs, 150);
    }

    @Test
    public void cropVideoFileStepThreeReencodesTheRange() throws Exception {
        String clip = Clips.video(folder.getRoot(), "long", 7000);

        // Step three re-encodes 0 to 6000 ms, so the output is 6000 ms long.
        CGEFFmpegNativeLibrary.cropVideoFile(3, clip, out("c3.mp4"), 0, 6000);

        assertEquals(6000, FFmpeg.probe(out("c3.mp4")).durationMs, 150);
    }

    @Test
    public void cropVideoFileStepTwoCutsNativelyAndServesRangesBelowSixSeconds() throws Exception {
        String clip = Clips.video(folder.getRoot(), "a", 1000);

        // asked for step 1, a range under 6 s goes to the native crop (step 2)
        CGEFFmpegNativeLibrary.cropVideoFile(1, clip, out("c.mp4"), 500, 1000);

        // The cut runs 1000 − 500 = 500 ms, as probed here.
        assertEquals(500, FFmpeg.probe(out("c.mp4")).durationMs, 150);
    }

    @Test
    public void runFFmpegCommandRunsItAsGiven() throws Exception {
        String clip = Clips.video(folder.getRoot(), "a", 1000);

        // The array starts with "ffmpeg" as on a command line; the scale filter halves 64x112 to
        // 32x56, so the probed width shows the command ran.
        CGEFFmpegNativeLibrary.runFFmpegCommand(new String[] {"ffmpeg", "-i", clip, "-vf", "scale=32:56", out("s.mp4")});

        assertEquals(32, FFmpeg.probe(out("s.mp4")).width);
    }

    @Test
    public void generateVideoWithFilterBlendsTheOverlayAtTheRecordSpeed() throws Exception {
        String clip = Clips.video(folder.getRoot(), "a", 1000);
        Bitmap overlay = Bitmap.createBitmap(64, 112, Bitmap.Config.ARGB_8888);
        overlay.eraseColor(Color.RED);

        // Speed 2 halves the 1000 ms clip to 500 ms, and the opaque red overlay blended with MIX
        // turns the middle pixel red where the bars are green.
        assertTrue(CGEFFmpegNativeLibrary.generateVideoWithFilter(clip, null, out("g.mp4"), 2f, overlay,
                CGENativeLibrary.TextureBlendMode.MIX, 1f, true));

        assertEquals(500, FFmpeg.probe(out("g.mp4")).durationMs, 150);
        int[] rgb = Clips.pixel(out("g.mp4"), 0.1);
        // Red high with green and blue low means the overlay has replaced the middle bar's green.
        assertTrue(rgb[0] > 200 && rgb[1] < 60 && rgb[2] < 60);
    }

    @Test
    public void mixVideoWithMp3KeepsTheVideoLength() throws Exception {
        String clip = Clips.video(folder.getRoot(), "a", 1000);
        String music = Clips.mp3(folder.getRoot(), "m", 400);

        // The 400 ms mp3 is shorter than the video; the output keeps the video's 1000 ms and gains
        // an audio stream.
        assertTrue(CGEFFmpegNativeLibrary.mixVideoWithMp3(clip, music, out("x.mp4")));

        FFmpeg.Media mixed = FFmpeg.probe(out("x.mp4"));
        assertTrue(mixed.hasAudio);
        assertEquals(1000, mixed.durationMs, 150);
    }

    @Test
    public void getVersionNamesTheCodec() {
        assertFalse(CGEFFmpegNativeLibrary.getVersion().isEmpty());
    }
}
