package com.renledor.feature.commom.model;

/**
 * A sticker of the library and its placement on the video.
 */
public class MediaItem extends StickerData implements Cloneable {

    public String iconUrl;
    /**
     * Integer.MAX_VALUE marks a sticker not yet placed in the preview. EffectUtils then positions
     * it by xRatio and yRatio.
     */
    public int containerWidth = Integer.MAX_VALUE;
    public int containerHeight = Integer.MAX_VALUE;
    public int centerX = Integer.MAX_VALUE;
    public int centerY = Integer.MAX_VALUE;
    /**
     * 0.5 on both axes centres an unplaced sticker.
     */
    public float xRatio = 0.5f;
    public float yRatio = 0.5f;

    /** A copy that shares nothing changeable with this item. */
    public MediaItem copy() {
        try {
            MediaItem copy = (MediaItem) clone();
            // clone() would share the arrays. Their Strings are immutable, so cloning the arrays
            // is enough.
            copy.cityLines = cityLines == null ? null : cityLines.clone();
            copy.provinces = provinces == null ? null : provinces.clone();
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    /** The two are the same library sticker; false when either is null. */
    public static boolean isSame(MediaItem a, MediaItem b) {
        // Compares library ids only, not placement or texts.
        return a != null && b != null && a.id == b.id;
    }
}
