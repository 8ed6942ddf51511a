package com.renledor.feature.commom;

import com.renledor.feature.commom.model.ClipInfo;
import com.renledor.feature.commom.model.ClipItem;
import com.renledor.feature.commom.model.ClipRecorder;
import com.renledor.feature.commom.model.MediaItem;
import com.renledor.feature.commom.model.ProgressSegment;
import com.renledor.feature.commom.model.ProjectConfig;
import com.ucweb.common.util.file.FileUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * One recording: its clips in record order, the recorder (template and settings) it records with, and the
 * merged preview. The recorder getters all return the same live current recorder.
 */
public class Project {

    /**
     * A random id per instance; it is the key in ProjectManager and the edit page's extra.
     */
    private final String id = UUID.randomUUID().toString();
    private final ProjectConfig config;
    /**
     * Guarded by its own monitor. getClips hands out this live list, so callers that iterate it
     * must hold the same lock.
     */
    private final ArrayList<ClipInfo> clips = new ArrayList<>();
    private ClipRecorder recorder;
    private ClipItem recordAudio;
    private String previewPath;

    public Project(ProjectConfig config) {
        this.config = config;
    }

    /** The key ProjectManager holds this project under. */
    public String getId() {
        return id;
    }

    /** What the edit page is started with: the id it looks the project up by. */
    public String getEditData() {
        return getId();
    }

    public ClipRecorder getClip() {
        return recorder;
    }

    public ClipRecorder getCurrentRecorder() {
        return recorder;
    }

    public ClipRecorder getRecorder() {
        return recorder;
    }

    public ClipRecorder getClipRecorder() {
        return recorder;
    }

    /** Sets the current recorder; applying the same one again changes nothing. */
    public void addRecorder(ClipRecorder recorder) {
        this.recorder = recorder;
    }

    public void setRecorder(ClipRecorder recorder) {
        this.recorder = recorder;
    }

    public void addClip(ClipInfo clip) {
        synchronized (clips) {
            clips.add(clip);
        }
    }

    /** The live list of clips in record order. */
    public ArrayList<ClipInfo> getClips() {
        return clips;
    }

    public int getClipCount() {
        synchronized (clips) {
            return clips.size();
        }
    }

    public int getVideoCount() {
        return getClipCount();
    }

    /** The number of sections to record; -1 in free mode. */
    public int getSectionCount() {
        // A set recorder overrides the config; before one is set the config's defaults apply.
        return recorder != null ? recorder.partCount : config.sectionCount;
    }

    /** The length of the whole video in ms. */
    public long getMaxDuration() {
        return recorder != null ? recorder.duration : config.maxDuration;
    }

    /** The ms recorded so far, summed over the clips' progress blocks. */
    public long getRecordedDuration() {
        long sum = 0;
        synchronized (clips) {
            for (ClipInfo clip : clips) {
                // A clip without progress blocks counts as 0 ms.
                sum += clip.segments != null ? clip.segments.duration : 0;
            }
        }
        return sum;
    }

    /** The clips' progress blocks in record order. */
    public List<ProgressSegment> getSegments() {
        List<ProgressSegment> segments = new ArrayList<>();
        synchronized (clips) {
            for (ClipInfo clip : clips) {
                // A clip without progress blocks adds a null entry, so entry i stays clip i.
                segments.add(clip.segments);
            }
        }
        return segments;
    }

    /** The speed while the slow-action button is held: the template's play speed, by the record mode. */
    public float getFirstSpeed() {
        // For example a play speed of 0.5 with the slow mode's factor 2 gives 1.
        return recorder != null ? recorder.playSpeed * recorder.speed : 1;
    }

    /** The speed to return to when the slow-action button is released: the record speed, by the record mode. */
    public float getLastSpeed() {
        // For example a record speed of 1 with the fast mode's factor 0.167 gives 0.167.
        return recorder != null ? recorder.recordSpeed * recorder.speed : 1;
    }

    /** The music, when it has a file: the library's "None" item has none. */
    public ClipItem getMusic() {
        return recorder != null && recorder.music != null && FileUtils.exists(recorder.music.path) ? recorder.music : null;
    }

    public MediaItem getMediaItem() {
        return recorder != null ? recorder.sticker : null;
    }

    public void setMediaItem(MediaItem item) {
        // Needs a recorder to be set first.
        recorder.sticker = item;
    }

    /** The recorded sound track, if one was kept apart from the clips. */
    public ClipItem getRecordAudio() {
        return recordAudio;
    }

    public String getPreviewPath() {
        return previewPath;
    }

    public void setPreviewPath(String path) {
        previewPath = path;
    }

    /** Drops the last recorded clip and deletes its file. */
    public void finish() {
        ClipInfo last;
        synchronized (clips) {
            if (clips.isEmpty()) {
                return;
            }
            // Only the removal is locked; the file is deleted after the lock is released, so disk
            // work does not hold it.
            last = clips.remove(clips.size() - 1);
        }
        FileUtils.delete(last.path);
    }

    /** Ends the project once its video is saved: the clip files and the preview file are deleted. */
    public void save() {
        synchronized (clips) {
            for (ClipInfo clip : clips) {
                FileUtils.delete(clip.path);
            }
        }
        FileUtils.delete(previewPath);
    }
}
