package com.renledor.feature.commom.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One clip's block of the record progress, made of its speed runs.
 */
public class ProgressSegment {

    public float speed = 1;
    /** ms */
    public long duration;
    public List<SegmentInfo> segments;

    public void addSegment(SegmentInfo segment) {
        // Created on the first run, so the list is null until then.
        if (segments == null) {
            segments = new ArrayList<>();
        }
        segments.add(segment);
    }
}
