package com.renledor.media.core;

/**
 * One clip's place in a merged video, in ms: where it starts (offset) and where it ends (endTime),
 * both counted from the start of the merged file.
 */
public class ClipSegment {
    /**
     * endTime minus offset is the clip's length: 2000 to 5000 is 3000 ms.
     */
    public double offset;
    public double endTime;
}
