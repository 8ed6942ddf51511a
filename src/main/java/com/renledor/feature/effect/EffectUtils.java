package com.renledor.feature.effect;

import android.content.Context;
import android.graphics.Bitmap;

import com.renledor.feature.commom.model.MediaItem;
import com.renledor.feature.sticker.StickerDispatcher;

/**
 * Turns the sticker placed on the preview into an overlay for the exported video.
 */
public class EffectUtils {

    /**
     * Renders the sticker (scaled and rotated as placed) and sizes and places it in a width x height
     * frame as it sat in the preview container; unplaced stickers go by their x/y ratios. Null when
     * the sticker renders nothing.
     */
    public static EffectResult createOverlay(Context context, MediaItem item, int width, int height) {
        Bitmap sticker = new StickerDispatcher().renderTransformed(item, context);
        if (sticker == null) {
            return null;
        }
        // The sticker counts as placed only when the container width is not the MAX_VALUE marker
        // and both sides are positive. That also keeps the divisions below off zero.
        boolean placed = item.containerWidth != Integer.MAX_VALUE && item.containerWidth > 0 && item.containerHeight > 0;
        // Both sides of the bitmap scale by width, so its aspect ratio is kept. A 360 container in
        // a 720 frame gives ratio 2, turning a 100x50 sticker into 200x100.
        float ratio = placed ? (float) width / item.containerWidth : 1f;
        EffectResult result = new EffectResult();
        // Each side is kept at least 1, because createScaledBitmap rejects a size of zero.
        result.image = Bitmap.createScaledBitmap(sticker, Math.max(1, Math.round(sticker.getWidth() * ratio)),
                Math.max(1, Math.round(sticker.getHeight() * ratio)), true);
        if (placed) {
            // The preview centre is scaled, then half the image is subtracted. A centerX of 180 at
            // ratio 2 gives 360 - 100 = 260.
            result.left = Math.round(item.centerX * ratio - result.image.getWidth() / 2f);
            // The vertical position scales by height, which can differ from the width ratio when
            // the aspect ratios differ.
            result.top = Math.round(item.centerY * (float) height / item.containerHeight - result.image.getHeight() / 2f);
        } else {
            // The ratio spreads the free space: 0 puts the sticker at the left or top edge, 1 at
            // the right or bottom, 0.5 centres it.
            result.left = Math.round((width - result.image.getWidth()) * item.xRatio);
            result.top = Math.round((height - result.image.getHeight()) * item.yRatio);
        }
        return result;
    }

    public static class EffectResult {
        public Bitmap image;
        public int left;
        public int top;
    }
}
