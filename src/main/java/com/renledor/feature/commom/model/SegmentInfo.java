package com.renledor.feature.commom.model;

/**
 * One run of a clip's recording at one speed.
 */
public class SegmentInfo {

    /** ms */
    public float duration;
    /**
     * The speed of this run; 1 when unset.
     */
    public float speed = 1;
}
