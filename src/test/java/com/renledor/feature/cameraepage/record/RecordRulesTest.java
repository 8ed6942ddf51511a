/*
 * Checks the rules beneath the record page without its views: RecordTimer's start and segment-end
 * callbacks, StateDispatcher's replay and notification order, and RecordManager's completeness
 * check and the time it grants a new section. Each object's callbacks append strings to the shared
 * events list, and waitUntil runs the main looper until enough of them have arrived.
 */
package com.renledor.feature.cameraepage.record;

import android.os.Looper;

import com.renledor.feature.cameraepage.state.StateDispatcher;
import com.renledor.feature.commom.Project;
import com.renledor.feature.commom.model.ClipInfo;
import com.renledor.feature.commom.model.ClipRecorder;
import com.renledor.feature.commom.model.ProgressSegment;
import com.renledor.feature.commom.model.ProjectConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import cn.uc.eagle.shadows.DeviceStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rules the record page's jobs rest on: the section timer, the state machine, and when a
 * project is complete and how much time a new section gets.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordRulesTest {

    /**
     * JUnit builds a new instance for each test method, so this list starts empty every time.
     */
    private final List<String> events = new ArrayList<>();

    private void waitForEvents(int count) throws InterruptedException {
        waitUntil(() -> events.size() >= count);
    }

    private void waitUntil(BooleanSupplier done) throws InterruptedException {
        // Gives up after 10 s without failing; the assertions that follow then report what is
        // missing.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    /**
     * Progress callbacks are ignored. Only starts and segment ends are logged, as "start <speed>"
     * and "end <path> <timespan> <success>".
     */
    private RecordTimer timer() {
        RecordTimer timer = new RecordTimer();
        timer.addListener(new RecordTimer.TimerListener() {
            @Override
            public void onStart(float speed) {
                events.add("start " + speed);
            }

            @Override
            public void onProgress(long current, long total, float speed) {
            }

            @Override
            public void onSegmentEnd(String filePath, long timespan, boolean success, long sectionTime) {
                events.add("end " + filePath + " " + timespan + " " + success);
            }
        });
        return timer;
    }

    @Test
    public void timerEndsASectionAtItsMaximumAsASuccess() throws Exception {
        RecordTimer timer = timer();
        timer.setSpeed(2);
        // A 200 ms section at speed 2 runs to its full 200 ms and ends as a success, with the
        // speed reported at the start.
        timer.start("a.mp4", 200);
        waitForEvents(2);

        assertEquals(Arrays.asList("start 2.0", "end a.mp4 200 true"), events);
        assertFalse(timer.isRunning());
    }

    @Test
    public void timerStoppedOrGivenNoTimeEndsUnsuccessfully() throws Exception {
        RecordTimer timer = timer();
        // A zero maximum ends at once as a failure, and no start event comes before the end.
        timer.start("a.mp4", 0);
        waitForEvents(1);
        assertEquals("end a.mp4 0 false", events.get(0));

        timer.start("b.mp4", 60000);
        // stop(false) cuts the 60 s section short. Its timespan varies from run to run, so only
        // the path and the failure flag are checked.
        timer.stop(false);
        waitForEvents(3);
        assertTrue(events.get(2).startsWith("end b.mp4 ") && events.get(2).endsWith(" false"));
    }

    @Test
    public void dispatcherReplaysTheCurrentStateAndNotifiesEveryChange() {
        StateDispatcher dispatcher = new StateDispatcher();
        dispatcher.addListener(new StateDispatcher.StateListener() {
            public void onPlay() {
                events.add("play");
            }

            public void onPause() {
                events.add("pause");
            }

            public void onStop() {
                events.add("stop");
            }

            public void onRelease() {
                events.add("release");
            }
        });
        StateDispatcher.StateCallback replay = new StateDispatcher.StateCallback() {
            @Override
            public void onPlay() {
                events.add("replay play");
            }

            @Override
            public void onRelease() {
                events.add("replay release");
            }
        };
        // dispatch replays only the current state to the callback. A new dispatcher is in the play
        // state, so the first entry is "replay play".
        dispatcher.dispatch(replay);
        dispatcher.stop();
        dispatcher.pause();
        // A repeated pause is still notified, so unchanged states are not dropped.
        dispatcher.pause();
        dispatcher.release();
        // After release, the replay reports release.
        dispatcher.dispatch(replay);

        assertEquals(Arrays.asList("replay play", "stop", "pause", "pause", "release", "replay release"), events);
    }

    /**
     * Builds a manager whose template has partCount sections over duration ms, then adds one
     * recorded clip for each value in recorded, with that duration.
     */
    private RecordManager manager(int partCount, long duration, long... recorded) {
        RecordManager manager = new RecordManager(RuntimeEnvironment.getApplication());
        manager.setProject(new Project(new ProjectConfig()));
        ClipRecorder recorder = new ClipRecorder();
        recorder.partCount = partCount;
        recorder.duration = duration;
        manager.appendClip(recorder);
        for (long time : recorded) {
            ClipInfo clip = new ClipInfo();
            clip.segments = new ProgressSegment();
            clip.segments.duration = time;
            manager.getProject().addClip(clip);
        }
        return manager;
    }

    @Test
    public void sectionedProjectIsCompleteWithOneClipPerSection() {
        // With 2 sections, completeness counts clips: 0 or 1 clips are not enough, 2 are.
        assertFalse(manager(2, 6000).isRecordingComplete());
        assertFalse(manager(2, 6000, 3000).isRecordingComplete());
        assertTrue(manager(2, 6000, 3000, 3000).isRecordingComplete());
    }

    @Test
    public void freeProjectIsCompleteWithinTheThresholdOfItsMaximum() {
        // In free mode (-1), 5800 of 6000 ms is not complete but 4000 + 1950 = 5950 is. The gap to
        // the maximum that still counts as complete is therefore at least 50 ms and less than 200
        // ms.
        assertFalse(manager(-1, 6000, 5800).isRecordingComplete());
        assertTrue(manager(-1, 6000, 4000, 1950).isRecordingComplete());
    }

    /** Starts a section, stops it, and returns the time the timer gave it. */
    private long remainingTime(RecordManager manager) throws Exception {
        final long[] remaining = {-1};
        manager.setRecordListener(new RecordManager.RecordListener() {
            public void onRecordingChanged(boolean isRecording) {
            }

            public void onSegmentSaved(boolean success, long time) {
            }

            public void onStopped() {
                events.add("stopped");
            }

            public void onProgress(long current, long total, float speed) {
                remaining[0] = total;
            }
        });
        manager.cancelStop();
        manager.startRecording(1);
        // Each progress callback carries the total the timer was given, which is the time granted
        // to the section.
        waitUntil(() -> remaining[0] >= 0);
        manager.stopRecording();
        waitForEvents(1);
        // Removes "stopped" so that the next call in the same test waits for its own stop event.
        assertEquals("stopped", events.remove(0));
        return remaining[0];
    }

    @Test
    public void newSectionGetsItsShareOrWhatIsLeftInFreeMode() throws Exception {
        DeviceStandIn.install();
        // Sectioned: 9000 ms over 3 sections gives each 3000 ms, whatever has been recorded. Free:
        // 6000 - (1500 + 2500) leaves 2000 ms.
        assertEquals(3000, remainingTime(manager(3, 9000, 3000)));
        assertEquals(2000, remainingTime(manager(-1, 6000, 1500, 2500)));
    }
}
