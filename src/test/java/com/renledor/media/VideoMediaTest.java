/*
 * Checks two parts of video editing against real clips made with ffmpeg. One merges several clip
 * files into one and records where each clip lands in the merged file. The other is a preview
 * player that must hold settings given before any video is set, hand them to its renderer once a
 * video arrives, and drop most of them on reset. The Render shadow keeps the last renderer
 * created, so the player's renderer can be read back after setVideoUri.
 */
package com.renledor.media;

import android.net.Uri;

import com.renledor.media.core.ClipSegment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

import cn.uc.eagle.shadows.FFmpeg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {EditShadows.Render.class})
public class VideoMediaTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void mergeGivesEachClipItsPlaceInTheMergedFile() throws Exception {
        // The clips come from the ffmpeg binary found on the PATH; the null middle entry has no
        // file behind it.
        String[] paths = {EditShadows.clip(tmp.getRoot(), 1), null, EditShadows.clip(tmp.getRoot(), 2)};
        ClipSegment[] segments = {new ClipSegment(), new ClipSegment(), new ClipSegment()};
        String out = new File(tmp.getRoot(), "merged.mp4").getPath();

        // mergeClips fills each segment's offset and endTime in merged-file milliseconds and
        // returns true when the merge succeeds.
        assertTrue(VideoExporter.mergeClips(paths, out, segments));

        assertEquals(0, segments[0].offset, 0);
        // Encoded lengths are not exact, hence the 100 ms tolerance on the one-second clip.
        assertEquals(1000, segments[0].endTime, 100);
        // The missing clip keeps its place, with no length.
        assertEquals(segments[0].endTime, segments[1].offset, 0);
        assertEquals(segments[0].endTime, segments[1].endTime, 0);
        assertEquals(segments[1].endTime, segments[2].offset, 0);
        // The third clip starts near 1000 and lasts about 2000, so it ends near 3000, and the
        // probed length of the merged file must match that end.
        assertEquals(3000, segments[2].endTime, 150);
        assertEquals(segments[2].endTime, FFmpeg.probe(out).durationMs, 150);
        // With only a null path there is nothing to merge, and the call returns false.
        assertFalse(VideoExporter.mergeClips(new String[]{null}, out, new ClipSegment[]{new ClipSegment()}));
    }

    @Test
    public void playerKeepsWhatIsSetBeforeTheVideoAndDropsItOnReset() throws Exception {
        VideoTimeline player = new VideoTimeline(RuntimeEnvironment.getApplication());
        player.setLooping(true);
        player.setAutoPlay(true);
        player.setSpeed(2f);
        player.setFilter("@adjust saturation 0");
        player.setMusic("/music.mp3");
        player.addTransition("@adjust brightness 0.6", 1000);
        player.addTransition("", 2000);

        player.setVideoUri(Uri.parse(EditShadows.clip(tmp.getRoot(), 1)));

        // The renderer is created inside setVideoUri, which is when the shadow records it, so
        // settings made earlier reach it only then.
        EditShadows.Render render = EditShadows.Render.last;
        assertTrue(render.isPlaying());
        assertTrue(render.isLooping());
        assertEquals(2f, render.getSpeed(), 0);
        assertEquals("/music.mp3", render.getMusic());
        assertEquals(1f, render.getMusicVolume(), 0);
        // The filter covers the whole video; a transition covers its boundary; an empty effect adds nothing.
        assertEquals(2, render.getFilters().size());
        assertEquals("@adjust saturation 0", render.getFilters().get(0).config);
        assertEquals(0, render.getFilters().get(0).start, 0);
        // The transition at 1000 gets a window of 250 on either side: 1000 - 250 = 750 to 1000 +
        // 250 = 1250.
        assertEquals(750, render.getFilters().get(1).start, 0);
        assertEquals(1250, render.getFilters().get(1).end, 0);

        // The checks after reset read the renderer captured before it, so reset and the next
        // setVideoUri are expected to reuse that same renderer.
        player.reset();
        String saved = EditShadows.clip(tmp.getRoot(), 1);
        player.setVideoUri(Uri.parse(saved));

        assertEquals(saved, render.getPath());
        // Playing and looping survive reset, while speed returns to 1, music volume to 0 and the
        // filters are cleared.
        assertTrue(render.isPlaying());
        assertTrue(render.isLooping());
        assertEquals(1f, render.getSpeed(), 0);
        assertEquals(0f, render.getMusicVolume(), 0);
        assertTrue(render.getFilters().isEmpty());
    }
}
