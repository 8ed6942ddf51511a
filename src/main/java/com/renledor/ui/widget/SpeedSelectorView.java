/*
 * The setters store the paints, sizes and drawables that onDraw reads; both point drawables are
 * used unchecked once a label is drawn, so set them before data arrives. The selection is kept as
 * a label string: a string that matches no label leaves every point small, and every label equal
 * to it is drawn as selected. setData and setSelected redraw. onTouchEvent consumes the whole
 * gesture and, on finger-up, selects the point nearest the touch and passes its label to the
 * listener.
 */
package com.renledor.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The labels as points spread along a line; the selected point is drawn larger with its label,
 * and a tap selects the nearest point.
 */
public class SpeedSelectorView extends View {

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<String> labels = new ArrayList<>();
    private String selected;
    private SpeedSelectorListener listener;
    private Drawable selectedPointBackground;
    private Drawable unSelectedPointDrawable;
    private int selectedPointSize;
    private int unSelectedPointContainerMarginX;
    private int lineHeight;

    public SpeedSelectorView(Context context) {
        super(context);
        // Centre alignment puts each label's middle at the point's x.
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setListener(SpeedSelectorListener listener) {
        this.listener = listener;
    }

    public void setSelectedPointBackground(Drawable drawable) {
        selectedPointBackground = drawable;
    }

    public void setSelectedPointTextColor(int color) {
        textPaint.setColor(color);
    }

    public void setSelectedPointTextSize(int size) {
        textPaint.setTextSize(size);
    }

    public void setUnSelectedPointContainerMarginX(int margin) {
        unSelectedPointContainerMarginX = margin;
    }

    public void setTypeface(Typeface typeface) {
        textPaint.setTypeface(typeface);
    }

    public void setSelectedPointSize(int size) {
        selectedPointSize = size;
    }

    public void setLineColor(int color) {
        linePaint.setColor(color);
    }

    public void setUnSelectedPointDrawable(Drawable drawable) {
        unSelectedPointDrawable = drawable;
    }

    public void setLineHeight(int height) {
        lineHeight = height;
    }

    public void setData(List<String> labels) {
        this.labels = labels;
        invalidate();
    }

    public void setSelected(String label) {
        selected = label;
        invalidate();
    }

    /**
     * Points run from one margin to the other at even steps; a single point sits in the middle.
     */
    private float pointX(int index) {
        // An empty or one-label list puts the point at the view's centre, which also avoids
        // dividing by zero below.
        if (labels.size() < 2) {
            return getWidth() / 2f;
        }
        // The multiplication is done in float before dividing by the step count. For example,
        // width 1000, margin 100 and 5 labels give 100 + 800·i/4, which is 100, 300, 500, 700 and
        // 900.
        return unSelectedPointContainerMarginX
                + (getWidth() - 2f * unSelectedPointContainerMarginX) * index / (labels.size() - 1);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerY = getHeight() / 2f;
        // The line runs between the same two margins as the points, is lineHeight thick and is
        // centred vertically.
        canvas.drawRect(unSelectedPointContainerMarginX, centerY - lineHeight / 2f,
                getWidth() - unSelectedPointContainerMarginX, centerY + lineHeight / 2f, linePaint);
        for (int i = 0; i < labels.size(); i++) {
            // Truncated to int because setBounds takes int coordinates.
            int x = (int) pointX(i);
            String label = labels.get(i);
            // With selected null, equals is false for every label, so no point is drawn large.
            if (label.equals(selected)) {
                int half = selectedPointSize / 2;
                // A selectedPointSize square centred on the point.
                selectedPointBackground.setBounds(x - half, (int) centerY - half, x + half, (int) centerY + half);
                selectedPointBackground.draw(canvas);
                // ascent is negative and descent positive, so subtracting half their sum centres
                // the text vertically. For example, ascent −30 and descent 8 give a baseline of
                // centerY + 11.
                canvas.drawText(label, x, centerY - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
            } else {
                // Unselected points use the drawable's intrinsic size, centred on the point.
                int halfWidth = unSelectedPointDrawable.getIntrinsicWidth() / 2;
                int halfHeight = unSelectedPointDrawable.getIntrinsicHeight() / 2;
                unSelectedPointDrawable.setBounds(x - halfWidth, (int) centerY - halfHeight, x + halfWidth, (int) centerY + halfHeight);
                unSelectedPointDrawable.draw(canvas);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the finger-up of a gesture selects, and an empty list ignores it.
        if (event.getAction() == MotionEvent.ACTION_UP && !labels.isEmpty()) {
            int nearest = 0;
            for (int i = 1; i < labels.size(); i++) {
                // Strict less-than, so on a tie the lower index wins: a tap exactly halfway
                // between points 0 and 1 selects 0.
                if (Math.abs(event.getX() - pointX(i)) < Math.abs(event.getX() - pointX(nearest))) {
                    nearest = i;
                }
            }
            setSelected(labels.get(nearest));
            if (listener != null) {
                // The listener is told even when the tapped label was already selected.
                listener.onLabelSelected(selected);
            }
        }
        // true for every event, including ACTION_DOWN, so the view keeps getting the gesture up to
        // its ACTION_UP.
        return true;
    }

    public interface SpeedSelectorListener {
        void onLabelSelected(String label);
    }
}
