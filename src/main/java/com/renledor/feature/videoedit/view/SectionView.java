/*
 * Image view for one clip thumbnail, clipped to a rounded rectangle through its outline, that
 * draws a ring just inside its edge while checked. It holds the clip it shows so the parent can
 * pass that clip to a click callback. When a layout changes its width, it eases from the old width
 * to the new one by starting at the old/new scale ratio and animating scaleX back to 1 over 500
 * ms.
 */
package com.renledor.feature.videoedit.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;

import com.renledor.feature.commom.model.ClipInfo;
import com.renledor.ui.animation.interpolator.CubicEaseOutInterpolator;

/**
 * 片段视图
 */

public class SectionView extends AppCompatImageView {
    private Paint ringPaint;
    private RectF ringRect;
    private boolean checked = false;
    private float radius;

    /**
     * 按圆角半径裁剪视图轮廓
     */
    private ViewOutlineProvider outlineProvider = new ViewOutlineProvider() {
        @Override
        public void getOutline(View view, Outline outline) {
            // The radius is read each time the outline is built, so setRadius needs to happen
            // before the first layout for the clip to use it.
            outline.setRoundRect(new Rect(0, 0, view.getWidth(), view.getMeasuredHeight()), radius);
        }
    };
    private int lastWidth;
    private ClipInfo videoSection;

    public ClipInfo getVideoSection() {
        return videoSection;
    }

    public void setVideoSection(ClipInfo videoSection) {
        this.videoSection = videoSection;
    }

    public SectionView(Context context) {
        this(context, null);
    }

    public SectionView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        setScaleType(ScaleType.FIT_XY);
        ringPaint = new Paint();
        ringPaint.setAntiAlias(true);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringRect = new RectF();

        setOutlineProvider(outlineProvider);
        setClipToOutline(true);
    }

    public void setCheckedRingColor(int color) {
        ringPaint.setColor(color);
    }

    public void setCheckedRingWidth(float w) {
        ringPaint.setStrokeWidth(w);
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (checked) {
            // The ring is inset by half the stroke width so all of it stays inside the clipped
            // outline. Integer halving drops the odd pixel of odd widths.
            int w = (int) ringPaint.getStrokeWidth();
            int right = getMeasuredWidth() - w / 2;
            int bottom = getMeasuredHeight() - w / 2;
            ringRect.set(w / 2, w / 2, right, bottom);
            canvas.drawRoundRect(ringRect, radius, radius, ringPaint);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        int w = right - left;
        // The first real layout only records the width. Later changes animate: going from 200 to
        // 100 starts at scaleX 2 and eases down to 1, and any running animation is cancelled
        // first.
        if (w > 0 && w != lastWidth) {
            if (lastWidth > 0) {
                animate().cancel();
                float fromX = (float) (lastWidth * 1.0 / w);
                setScaleX(fromX);

                animate().setInterpolator(new CubicEaseOutInterpolator())
                        .scaleX(1f)
                        .setDuration(500)
                        .setListener(null)
                        .start();
            }
        }
        // The width is recorded even when it is 0, so a view that was collapsed to zero and grows
        // again appears at full size without animating.
        lastWidth = w;
    }
}
