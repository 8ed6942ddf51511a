/*
 * Draws a tap-to-focus marker: a small fixed circle at the center with four corner brackets that
 * shrink from the full view size to half over 500 ms. startAnimation makes the view visible and
 * runs a ValueAnimator that writes each value into scale and invalidates, so onDraw redraws the
 * brackets at that size. hide sets the view GONE. The view always measures to the fixed
 * layoutWidth by layoutHeight from dimension resources, which the getters expose so callers can
 * position it.
 */
package com.renledor.feature.cameraepage.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.renledor.ui.animation.interpolator.CubicEaseOutInterpolator;
import com.renledor.video.R;

public class FocusAnimationView extends View {
    private float circleSize;
    private float cornerLength;
    private float layoutWidth;
    private float layoutHeight;
    private Paint paint;
    private Path path;

    /**
     * Goes from 1 to 0.5 during the animation; it scales the bracket box and the arm length, but
     * not the circle.
     */
    private float scale = 1;

    private ValueAnimator animator;

    private void initPaint() {
        circleSize = getResources().getDimension(R.dimen.px_20);
        cornerLength = getResources().getDimension(R.dimen.px_30);
        layoutWidth = getResources().getDimension(R.dimen.px_192);
        layoutHeight = getResources().getDimension(R.dimen.px_192);

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(getResources().getColor(R.color.white));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(getResources().getDimension(R.dimen.px_3));

        path = new Path();
    }

    public FocusAnimationView(Context context) {
        this(context, null);
    }

    public FocusAnimationView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FocusAnimationView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    public float getLayoutHeight() {
        return layoutHeight;
    }

    public float getLayoutWidth() {
        return layoutWidth;
    }

    /**
     * The animator is built once on the first call and reused after that; a later call cancels it,
     * so a new tap restarts the shrink from full size.
     */
    public void startAnimation() {
        if (animator != null) {
            animator.cancel();
        } else {
            animator = ValueAnimator.ofFloat(1, 0.5f);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    scale = (float) animation.getAnimatedValue();
                    invalidate();
                }
            });
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                }
            });
            animator.setInterpolator(new CubicEaseOutInterpolator());
            animator.setDuration(500);
        }
        // The view stays visible after the animation ends, with scale left at 0.5, until hide is
        // called.
        setVisibility(VISIBLE);
        animator.start();
    }

    public void hide() {
        setVisibility(GONE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's specs are ignored, so the view is always exactly its resource size.
        super.onMeasure(MeasureSpec.makeMeasureSpec((int) layoutWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec((int) layoutHeight, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getMeasuredWidth();
        float height = getMeasuredHeight();
        float length = cornerLength;

        // The center comes from the unscaled size, so the box shrinks around a fixed point.
        // Example: a 192 px view at scale 0.5 gives a 96 px box from 48 to 144 on each axis.
        float centerX = (float) (width * 1.0 / 2);
        float centerY = (float) (height * 1.0 / 2);

        width = width * scale;
        height = height * scale;
        length = length * scale;


        drawCircle(canvas, centerX, centerY);
        drawCorners(canvas, length, centerX - width / 2, centerY - height / 2, centerX + width / 2, centerY + height / 2);
    }

    private void drawCorners(Canvas canvas, float length, float x1, float y1, float x2, float y2) {
        // Each corner is an L made of two arms of the given length, meeting at a corner of the
        // box.
        path.reset();
        path.moveTo(x1, x1 + length);
        path.lineTo(x1, y1);
        path.lineTo(x1 + length, y1);

        path.moveTo(x2 - length, y1);
        path.lineTo(x2, y1);
        path.lineTo(x2, y1 + length);

        path.moveTo(x2, y2 - length);
        path.lineTo(x2, y2);
        path.lineTo(x2 - length, y2);

        path.moveTo(x1, y2 - length);
        path.lineTo(x1, y2);
        path.lineTo(x1 + length, y2);
        canvas.save();
        canvas.drawPath(path, paint);
        canvas.restore();
    }

    private void drawCircle(Canvas canvas, float centerX, float centerY) {
        // Bounds are truncated to int, and the diameter stays circleSize whatever the scale is.
        int left = (int) (centerX - circleSize / 2);
        int right = (int) (circleSize / 2 + centerX);
        int top = (int) (centerY - circleSize / 2);
        int bottom = (int) (circleSize / 2 + centerY);
        canvas.save();
        canvas.drawArc(left, top, right, bottom, 0, 360, false, paint);
        canvas.restore();
    }
}
