package com.renledor.feature.commom.model;

/**
 * One recorded clip of a project.
 */
public class ClipInfo {

    public String path;
    /** ms */
    public double duration;
    /** ms, where the clip starts in the merged video */
    public double offset;
    /** The transition into the next clip; never null. */
    public TransitionItem transition = new TransitionItem();
    public int width;
    public int height;
    public boolean rearCamera;
    /**
     * May be null; Project then counts this clip as 0 ms.
     */
    public ProgressSegment segments;
    public ClipRecorder.Params params;
}
