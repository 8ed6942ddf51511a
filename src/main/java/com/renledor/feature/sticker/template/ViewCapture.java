package com.renledor.feature.sticker.template;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/**
 * Draws a detached view into a new bitmap.
 */
public class ViewCapture {

    /**
     * A view that has no size yet is first measured at the size its content wants and laid out;
     * returns null when the view still has no area.
     */
    public static Bitmap capture(View view) {
        // A view that already has a size is drawn as it is, with no new measuring.
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            // UNSPECIFIED lets the view take the size its content wants.
            int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            view.measure(unspecified, unspecified);
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        }
        // The check is repeated after layout, because empty content can still measure to zero.
        if (view.getWidth() <= 0 || view.getHeight() <= 0) {
            return null;
        }
        // ARGB_8888 keeps the area around the drawing transparent.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
