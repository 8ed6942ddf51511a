/*
 * Draws a fixed-size round button: a translucent dark disc filling the view, with three equal dots
 * in a row, gray, light gray and white from left to right. It always measures to one square size
 * from resources, whatever its parent asks. Pressed and disabled states are shown only by changing
 * the view's alpha.
 */
package com.renledor.feature.cameraepage.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.renledor.video.R;

public class SlowActionButtonView extends View {

    private Paint paint;
    private int grayColor;
    private int shadowColor;
    private int whiteColor;
    private int lightGrayColor;
    private float radius;
    private float offset;
    private int size;

    public SlowActionButtonView(Context context) {
        this(context, null);
    }

    public SlowActionButtonView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlowActionButtonView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        size = (int) getResources().getDimension(R.dimen.px_84);
        radius = getResources().getDimension(R.dimen.px_17);
        offset = getResources().getDimension(R.dimen.px_12);
        shadowColor = getResources().getColor(R.color.color_4c000000);
        grayColor = getResources().getColor(R.color.color_9C9C9C);
        lightGrayColor = getResources().getColor(R.color.color_CFCFCF);
        whiteColor = getResources().getColor(R.color.white);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY));
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Runs on state changes such as press and enable. Enabled and pressed gives 0.7, enabled
        // alone gives 1, and disabled gives 0.5, whether pressed or not.
        if (isEnabled()) {
            setAlpha(isPressed() ? 0.7f : 1f);
        } else {
            setAlpha(0.5f);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Integer division happens before the float conversion, so an odd width such as 85 gives a
        // center of 42.
        float centX = getWidth() / 2;
        float centY = getHeight() / 2;

        paint.setColor(shadowColor);
        // The radius is half the width, so the disc spans the square view edge to edge.
        canvas.drawCircle(centX, centY, centX, paint);

        paint.setColor(grayColor);
        // The outer dots sit offset to either side of the center dot, all with the same radius.
        canvas.drawCircle(centX - offset, centY, radius, paint);

        paint.setColor(lightGrayColor);
        canvas.drawCircle(centX, centY, radius, paint);

        paint.setColor(whiteColor);
        canvas.drawCircle(centX + offset, centY, radius, paint);
    }
}
