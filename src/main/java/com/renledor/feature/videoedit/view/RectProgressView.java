/*
 * Draws progress as a stroke that runs clockwise around the view's border from the top-left
 * corner, over a full-border track in the default color, which is transparent until set. Both
 * paths are inset by half the stroke width so the stroke stays inside the view's bounds.
 * setProgress redraws through postInvalidate, so it can be called off the UI thread, while setMax
 * and the color and width setters take effect at the next draw.
 */
package com.renledor.feature.videoedit.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

/**
 * Comment: 矩形的进度条
 */
public class RectProgressView extends View {
    private float max = 100.0f;
    private float progress = 0f;
    private float progressWidth = 8f;

    private Paint progressPaint;
    private Paint defaultPaint;
    private Path path;

    public RectProgressView(Context context) {
        this(context, null);
    }

    public RectProgressView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RectProgressView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    private void initPaints() {
        progressPaint = new Paint();
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setAntiAlias(true);
        progressPaint.setStrokeWidth(progressWidth);
        progressPaint.setColor(Color.YELLOW);

        defaultPaint = new Paint();
        defaultPaint.setStyle(Paint.Style.STROKE);
        defaultPaint.setAntiAlias(true);
        defaultPaint.setStrokeWidth(progressWidth);
        defaultPaint.setColor(Color.TRANSPARENT);

        path = new Path();
    }

    public void setProgressWidth(float progressWidth) {
        this.progressWidth = progressWidth;
        defaultPaint.setStrokeWidth(progressWidth);
        progressPaint.setStrokeWidth(progressWidth);
    }

    public void setDefaultColor(int defaultColor) {
        defaultPaint.setColor(defaultColor);
    }

    public void setProgressColor(int progressColor) {
        progressPaint.setColor(progressColor);
    }

    public void setMax(float max) {
        this.max = max;
    }

    public void setProgress(float progress) {
        this.progress = progress;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float w = getMeasuredWidth();
        float h = getMeasuredHeight();
        // A stroke is centered on its path, so half its width is the inset that keeps it from
        // being cut off at the edges.
        float padding = progressWidth / 2;
        drawBackground(canvas, w, h, padding);
        drawProgress(canvas, w, h, padding);
    }

    private void drawBackground(Canvas canvas, float w, float h, float padding) {
        path.reset();
        // Starting at x 0 rather than at the inset, and ending at y 0, closes the border corner at
        // the top left.
        path.moveTo(0, padding);
        path.lineTo(w - padding, padding);
        path.lineTo(w - padding, h - padding);
        path.lineTo(padding, h - padding);
        path.lineTo(padding, 0);
        canvas.drawPath(path, defaultPaint);
    }

    private void drawProgress(Canvas canvas, float w, float h, float padding) {
        // Maps progress onto the perimeter length 2 * (w + h). Example: w 100, h 50, max 100,
        // progress 50 gives x = 150, which equals w + h, so the second case draws the whole top
        // edge and then down the right edge to y = x - w = 50.
        float x = (w + h) * 2 * progress / max;
        path.reset();
        path.moveTo(0, padding);
        if (x <= w) {
            path.lineTo(x, padding);
        } else if (x <= w + h) {
            path.lineTo(w - padding, padding);
            path.lineTo(w - padding, x - w);
        } else if (x <= 2 * w + h) {
            path.lineTo(w - padding, padding);
            path.lineTo(w - padding, h - padding);
            path.lineTo(w - (x - w - h), h - padding);
        } else {
            path.lineTo(w - padding, padding);
            path.lineTo(w - padding, h - padding);
            path.lineTo(padding, h - padding);
            path.lineTo(padding, h - (x - 2 * w - h));
        }
        canvas.drawPath(path, progressPaint);
    }
}
