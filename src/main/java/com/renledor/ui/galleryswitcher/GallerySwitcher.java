package com.renledor.ui.galleryswitcher;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.renledor.video.R;

/**
 * The gallery as laid out in a page: item sizes from dimens, and a foreground drawn over the
 * selected slot.
 */
public class GallerySwitcher extends GallerySwitcherView {

    private final int itemSize;
    private final Drawable selectedItemForeground;
    private boolean selectedItemForegroundVisible = true;

    public GallerySwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
        itemSize = getResources().getDimensionPixelSize(R.dimen.gallery_switcher_item_size);
        // Items are square: one dimen gives both width and height.
        setItemSize(itemSize, itemSize);
        setItemGap(getResources().getDimensionPixelSize(R.dimen.gallery_switcher_item_gap));
        setMaxOutBoundDist(getResources().getDimensionPixelSize(R.dimen.gallery_switcher_max_out_bound_dist));
        // Drawn in dispatchDraw, so it lies over the items rather than under them.
        selectedItemForeground = getResources().getDrawable(R.drawable.gallery_selected_foreground);
    }

    public void setSelectedItemForegroundViewVisibility(int visibility) {
        // INVISIBLE and GONE both hide it. Invalidate redraws without a layout pass.
        selectedItemForegroundVisible = visibility == VISIBLE;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // One item high, so the selected slot and the items share their vertical place.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(itemSize, MeasureSpec.EXACTLY));
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (selectedItemForegroundVisible) {
            // Bounds are taken again on every draw, so the foreground follows the current selected
            // area.
            selectedItemForeground.setBounds(getSelectedArea());
            selectedItemForeground.draw(canvas);
        }
    }
}
