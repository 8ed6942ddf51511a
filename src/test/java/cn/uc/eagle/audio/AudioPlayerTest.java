/*
 * Checks AudioPlayer on a generated one-second mp3 through its callback: progress positions are
 * gathered while it loops a short period, then the test pauses, turns looping off, speeds up,
 * seeks near the end and resumes until playback stops at the end.
 */
package cn.uc.eagle.audio;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import cn.uc.eagle.Clips;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AudioPlayerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Filled by onProgress on the main looper that Clips.await runs; positions are in
     * milliseconds, as the 400 bound and the total of about 1000 show.
     */
    private final List<Integer> positions = new ArrayList<>();
    private boolean prepared;

    @Test
    public void playsTheMp3WithItsControls() throws Exception {
        String music = Clips.mp3(folder.getRoot(), "m", 1000);
        AudioPlayer player = new AudioPlayer();
        player.setAudioCallback(new AudioPlayer.AudioCallback() {
            @Override
            public void onPrepared() {
                prepared = true;
            }

            @Override
            public void onProgress(int curTime, int totalTime) {
                positions.add(curTime);
            }
        });

        player.setLoop(true);
        player.setLoopPeriod(0.2, 0.4);
        player.setUri(music);
        // Waiting for more than 15 progress ticks gives the loop time to reach its end point
        // before the positions are checked.
        Clips.await(() -> prepared && positions.size() > 15);

        // Total time is in milliseconds, within 100 of the clip's 1000.
        assertEquals(1000, player.getTotalTime(), 100);
        assertTrue(player.isPlaying());
        // looping over 0.2-0.4 s, the player never passes 0.4 s
        for (int position : positions) {
            assertTrue(position <= 400);
        }
        player.pause();
        assertFalse(player.isPlaying());
        player.setLoop(false);
        // At 4x speed the 0.1 s left after seeking to 0.9 s plays in about 25 ms, so the final
        // wait is short.
        player.setSpeed(4f);
        player.seek(0.9);
        player.resume();
        // the last progress is the end, where the player stops
        Clips.await(() -> positions.get(positions.size() - 1) == player.getTotalTime());
        assertFalse(player.isPlaying());
        player.release();
    }
}
