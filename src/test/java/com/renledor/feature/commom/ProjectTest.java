/*
 * Robolectric tests for Project and for the RecordManager that reads it. A Project is built from a
 * default ProjectConfig, can take a ClipRecorder template that replaces its length and section
 * count, and is filled with clips whose files really exist on disk. The tests then check
 * completion, limits, the segment list, finish() and speeds. Completion and the unlimited check
 * are asked of the manager, so every test that needs them creates it with manager(). The last test
 * checks that ProjectManager maps a project's edit data back to the project only until the project
 * is released.
 */
package com.renledor.feature.commom;

import com.renledor.feature.cameraepage.record.RecordManager;
import com.renledor.feature.commom.model.ClipInfo;
import com.renledor.feature.commom.model.ClipRecorder;
import com.renledor.feature.commom.model.ProgressSegment;
import com.renledor.feature.commom.model.ProjectConfig;
import com.renledor.storage.StorageUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ProjectTest {

    /**
     * Builds a template with only its length and part count set; a part count of -1 gives a free
     * project, which the manager reports as unlimited.
     */
    private static ClipRecorder recorder(long duration, int partCount) {
        ClipRecorder recorder = new ClipRecorder();
        recorder.duration = duration;
        recorder.partCount = partCount;
        return recorder;
    }

    /** A recorded clip of length ms, its file written. */
    private static ClipInfo clip(long ms) throws Exception {
        ClipInfo clip = new ClipInfo();
        // The empty file is created so finish() has a real file to delete; the segment test checks
        // which files still exist afterwards.
        clip.path = StorageUtil.createVideoPath();
        new File(clip.path).createNewFile();
        clip.duration = ms;
        // The segment length mirrors the clip length, so getSegments() lists the same durations as
        // the clips.
        clip.segments = new ProgressSegment();
        clip.segments.duration = ms;
        return clip;
    }

    private static RecordManager manager(Project project) {
        // setProject links the manager to the project; the completion checks below read the
        // project's current clips through it.
        RecordManager manager = new RecordManager(RuntimeEnvironment.getApplication());
        manager.setProject(project);
        return manager;
    }

    @Test
    public void sectionedProjectIsCompleteWhenEverySectionHasAClip() throws Exception {
        Project project = new Project(new ProjectConfig());
        project.addRecorder(recorder(15000, 3));
        RecordManager manager = manager(project);
        // Each section gets an equal share of the whole length.
        assertEquals(5000, project.getMaxDuration() / project.getSectionCount());
        // Each clip fills exactly one 5000 ms section: after two clips 10000 of 15000 ms is used
        // and recording is not complete, and the third clip fills the last section.
        project.addClip(clip(5000));
        project.addClip(clip(5000));
        assertFalse(manager.isRecordingComplete());
        project.addClip(clip(5000));
        assertTrue(manager.isRecordingComplete());
    }

    @Test
    public void freeProjectIsCompleteWhenItsTimeIsUsedUp() throws Exception {
        Project project = new Project(new ProjectConfig());
        project.addRecorder(recorder(15000, -1));
        RecordManager manager = manager(project);
        // With partCount -1 the project has no sections, so completion depends on recorded time
        // alone.
        assertTrue(manager.isUnlimited());
        project.addClip(clip(4000));
        project.addClip(clip(7000));
        assertEquals(11000, project.getRecordedDuration());
        // 15000 - (4000 + 7000) = 4000 ms left.
        assertEquals(4000, project.getMaxDuration() - project.getRecordedDuration());
        assertFalse(manager.isRecordingComplete());
        // 3950 ms brings the total to 14950, 50 ms short of 15000, yet the manager reports
        // completion, so its time check allows some slack below the maximum.
        project.addClip(clip(3950));
        assertTrue(manager.isRecordingComplete());
    }

    @Test
    public void limitsComeFromTheConfigUntilARecorderIsSet() {
        ProjectConfig config = new ProjectConfig();
        Project project = new Project(config);
        // Without a recorder the config's own defaults are used, so the test compares against the
        // config fields rather than fixed numbers.
        assertEquals(config.maxDuration, project.getMaxDuration());
        assertEquals(config.sectionCount, project.getSectionCount());
        project.addRecorder(recorder(10000, 5));
        assertEquals(10000, project.getMaxDuration());
        assertEquals(5, project.getSectionCount());
    }

    @Test
    public void segmentsFollowTheClipsAndFinishDropsTheLast() throws Exception {
        Project project = new Project(new ProjectConfig());
        ClipInfo first = clip(2000);
        ClipInfo second = clip(3000);
        project.addClip(first);
        project.addClip(second);
        assertEquals(Arrays.asList(first.segments, second.segments), project.getSegments());

        // finish() drops the last clip, deletes that clip's file and removes its segment, and
        // leaves the first clip and its file alone.
        project.finish();
        assertEquals(1, project.getClipCount());
        assertFalse(new File(second.path).exists());
        assertTrue(new File(first.path).exists());
        assertEquals(Arrays.asList(first.segments), project.getSegments());

        // The first call removes the remaining clip; the second runs on an empty project and must
        // neither throw nor push the count below zero.
        project.finish();
        project.finish();
        assertEquals(0, project.getClipCount());
    }

    @Test
    public void slowActionSpeedsComeFromTheTemplate() {
        Project project = new Project(new ProjectConfig());
        // With no recorder both speeds are 1.
        assertEquals(1f, project.getFirstSpeed(), 0);
        assertEquals(1f, project.getLastSpeed(), 0);
        ClipRecorder slow = recorder(10000, 1);
        // With recordSpeed 1 and playSpeed 2 the first speed becomes 2 and the last speed stays at
        // 1.
        slow.recordSpeed = 1;
        slow.playSpeed = 2;
        project.addRecorder(slow);
        assertEquals(2f, project.getFirstSpeed(), 0);
        assertEquals(1f, project.getLastSpeed(), 0);
    }

    @Test
    public void editDataResolvesToTheProjectUntilReleased() {
        Project project = new Project(new ProjectConfig());
        // The returned manager is not kept; only the effect of linking it to the project is relied
        // on by the lookup that follows.
        manager(project);
        assertSame(project, ProjectManager.getInstance().getProject(project.getEditData()));
        // After release, the same edit data no longer resolves, and the lookup gives null.
        ProjectManager.getInstance().release(project.getId());
        assertNull(ProjectManager.getInstance().getProject(project.getEditData()));
    }
}
