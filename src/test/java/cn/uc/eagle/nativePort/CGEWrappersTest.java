/*
 * Tests the crop, merge, preview and reverse wrappers, both on generated clips and by feeding
 * callbackOnUIThread events by hand. The shared callbacks append to progress and urls and count
 * finished, and JUnit builds a new instance for each test, so these start empty every time. The
 * hand-fed tests pin the wrappers' state rules: a busy wrapper refuses a second job, progress is
 * done over total with a zero total giving 0 and anything over one giving 1, end then idle
 * finishes once, idle alone still finishes, and cancel suppresses finish and frees the wrapper.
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
import cn.uc.eagle.nativePort.CGEFFmpegNativeLibrary.videoMetaInfo;
import cn.uc.eagle.shadows.FFmpeg;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CGEWrappersTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Shared by the crop, merge and reverse callbacks, so each test reads only its own wrapper's
     * fractions.
     */
    private final List<Float> progress = new ArrayList<>();
    /**
     * Counts onFinish calls across every wrapper in a test, so a test can check a run finished
     * exactly once.
     */
    private int finished;
    /**
     * The meta array handed to the merge callback's onFinish, one entry per input.
     */
    private videoMetaInfo[] merged;

    private String out(String name) {
        return new File(folder.getRoot(), name).getPath();
    }

    private final CGECropWrapper.ICropCallback cropCallback = new CGECropWrapper.ICropCallback() {
        @Override
        public void onProgress(float fraction) {
            progress.add(fraction);
        }

        @Override
        public void onFinish() {
            finished++;
        }
    };

    private final CGEMergeWrapper.IMergeCallback mergeCallback = new CGEMergeWrapper.IMergeCallback() {
        @Override
        public void onProgress(float fraction) {
            progress.add(fraction);
        }

        @Override
        public void onFinish(videoMetaInfo[] vm) {
            finished++;
            merged = vm;
        }
    };

    /**
     * Each dumped frame as "index:path", so order and file names are checked together.
     */
    private final List<String> urls = new ArrayList<>();

    private final CGEPreviewWrapper.IPreviewCallback previewCallback = new CGEPreviewWrapper.IPreviewCallback() {
        @Override
        public void onProgress(int index, String url) {
            urls.add(index + ":" + url);
        }

        @Override
        public void onFinish() {
            finished++;
        }
    };

    @Test
    public void cropCutsTheRangeWithProgressAndOneFinish() throws Exception {
        String clip = Clips.video(folder.getRoot(), "a", 1000);

        // crop returns true when it accepts the job; results arrive later through the callback, so
        // the test waits on finished.
        assertTrue(new CGECropWrapper().crop(clip, out("c.mp4"), 200, 800, cropCallback));
        Clips.await(() -> finished > 0);

        assertEquals(1, finished);
        assertFalse(progress.isEmpty());
        // The last fraction is within 0.1 of 1, and the 200 to 800 ms cut is 600 ms long.
        assertEquals(1f, progress.get(progress.size() - 1), 0.1f);
        assertEquals(600, FFmpeg.probe(out("c.mp4")).durationMs, 150);
    }

    @Test
    public void mergeJoinsTheInputsAndHandsTheirMeta() throws Exception {
        String[] clips = {Clips.video(folder.getRoot(), "a", 1000), Clips.video(folder.getRoot(), "b", 500)};

        assertTrue(new CGEMergeWrapper().merge(clips, out("m.mp4"), mergeCallback));
        Clips.await(() -> finished > 0);

        // merged[i] holds the meta of clips[i]; the output is 1000 + 500 = 1500 ms.
        assertEquals(1000, merged[0].duration, 100);
        assertEquals(500, merged[1].duration, 100);
        assertEquals(1500, FFmpeg.probe(out("m.mp4")).durationMs, 150);
    }

    @Test
    public void dumpWritesTheNamedFrames() throws Exception {
        String clip = Clips.video(folder.getRoot(), "a", 1000);

        // The prefix ends in "/" so frame names join straight onto it; four frames of 32x56 are
        // asked for.
        assertTrue(new CGEPreviewWrapper().dump(clip, folder.getRoot().getPath() + "/", 32, 56, 4, previewCallback));
        Clips.await(() -> finished > 0);

        assertEquals(4, urls.size());
        // Frame i is written as eagle<i>.jpeg under the prefix and reported with its index, so the
        // fourth entry is index 3.
        assertEquals("3:" + out("eagle3.jpeg"), urls.get(3));
        assertEquals(32, FFmpeg.probe(out("eagle3.jpeg")).width);
    }

    @Test
    public void reverseWritesTheVideoBackwards() throws Exception {
        // A one-second white clip fading to black, so the brightness at each end tells forward
        // from reverse.
        String clip = Clips.make(new File(folder.getRoot(), "fade.mp4"), "-f", "lavfi", "-i",
                "color=c=white:size=64x112:rate=30:duration=1,fade=t=out:d=1", "-pix_fmt", "yuv420p");

        assertTrue(new CGEReverseWrapper().reverseVideo(clip, out("r.mp4"), new CGEReverseWrapper.IReverseCallback() {
            @Override
            public void onProgress(float fraction) {
                progress.add(fraction);
            }

            @Override
            public void onFinish() {
                finished++;
            }
        }));
        Clips.await(() -> finished > 0);

        // the clip fades from white to black, so its reverse starts dark and ends light
        assertTrue(Clips.pixel(out("r.mp4"), 0)[0] < 40);
        assertTrue(Clips.pixel(out("r.mp4"), 0.9)[0] > 200);
    }

    @Test
    public void busyWrappersRefuseANewJob() {
        // refused at once, before native code has sent any event
        CGECropWrapper crop = new CGECropWrapper();
        // The first call's result is ignored and its inputs need not exist; only the refusal of
        // the second call is checked.
        crop.crop("in.mp4", out("c.mp4"), 0, 100, cropCallback);
        assertFalse(crop.crop("in.mp4", out("c.mp4"), 0, 100, cropCallback));

        CGEMergeWrapper merge = new CGEMergeWrapper();
        merge.merge(new String[] {"a.mp4", "b.mp4"}, out("m.mp4"), mergeCallback);
        assertFalse(merge.merge(new String[] {"a.mp4", "b.mp4"}, out("m.mp4"), mergeCallback));

        CGEPreviewWrapper preview = new CGEPreviewWrapper();
        preview.dump("in.mp4", out("p"), 8, 8, 2, previewCallback);
        assertFalse(preview.dump("in.mp4", out("p"), 8, 8, 2, previewCallback));
    }

    @Test
    public void endThenIdleFinishesOnce() {
        CGEMergeWrapper merge = new CGEMergeWrapper();
        merge.merge(new String[] {"a.mp4", "b.mp4"}, out("m.mp4"), mergeCallback);

        // MERGING with 1 of 2 reports 0.5; END then IDLE counts a single finish, so an IDLE after
        // END does not finish again.
        merge.callbackOnUIThread(CGEMergeWrapper.MERGE_MERGING, 1, 2);
        merge.callbackOnUIThread(CGEMergeWrapper.MERGE_END, 0, 0);
        merge.callbackOnUIThread(CGEMergeWrapper.MERGE_IDLE, 0, 0);

        assertEquals(1, finished);
        // a run whose native side failed at once, sending nothing, finishes on the final idle alone
        merge.merge(new String[] {"a.mp4", "b.mp4"}, out("m.mp4"), mergeCallback);
        // An IDLE with no END before it still finishes the run.
        merge.callbackOnUIThread(CGEMergeWrapper.MERGE_IDLE, 0, 0);
        CGECropWrapper crop = new CGECropWrapper();
        crop.crop("in.mp4", out("c.mp4"), 0, 100, cropCallback);
        // Crop keeps the same rule, giving three finishes: the end-then-idle merge, then one
        // idle-only run each for merge and crop.
        crop.callbackOnUIThread(CGECropWrapper.CROP_IDLE, 0, 0);
        assertEquals(3, finished);
    }

    @Test
    public void progressIsDoneOverTotal() {
        CGECropWrapper crop = new CGECropWrapper();
        crop.crop("in.mp4", out("c.mp4"), 0, 100, cropCallback);
        // 30 of 120 gives 0.25.
        crop.callbackOnUIThread(CGECropWrapper.CROP_MERGING, 30, 120);
        // A zero total gives 0 instead of dividing by zero.
        crop.callbackOnUIThread(CGECropWrapper.CROP_MERGING, 30, 0);
        CGEMergeWrapper merge = new CGEMergeWrapper();
        merge.merge(new String[] {"a.mp4", "b.mp4"}, out("m.mp4"), mergeCallback);
        // 3 of 2 would be 1.5 and is capped at 1.
        merge.callbackOnUIThread(CGEMergeWrapper.MERGE_MERGING, 3, 2);

        assertArrayEquals(new Float[] {0.25f, 0f, 1f}, progress.toArray(new Float[0]));
    }

    @Test
    public void mergeRefusesFewerThanTwoInputs() {
        CGEMergeWrapper merge = new CGEMergeWrapper();

        // One input, or null for none, is refused at once.
        assertFalse(merge.merge(new String[] {"a.mp4"}, out("m.mp4"), mergeCallback));
        assertFalse(merge.merge(null, out("m.mp4"), mergeCallback));
    }

    @Test
    public void cancelEndsTheRunWithoutFinish() throws Exception {
        CGECropWrapper crop = new CGECropWrapper();
        crop.crop("in.mp4", out("c.mp4"), 0, 100, cropCallback);
        crop.callbackOnUIThread(CGECropWrapper.CROP_MERGING, 1, 2);

        // Cancelling halfway stops the run: the later IDLE calls no finish, and the wrapper then
        // accepts a new crop.
        crop.cancel();
        crop.callbackOnUIThread(CGECropWrapper.CROP_IDLE, 0, 0);

        assertEquals(0, finished);
        assertTrue(crop.crop("in.mp4", out("c.mp4"), 0, 100, cropCallback));
    }
}
