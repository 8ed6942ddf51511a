/*
 * Draws the record button from four fields: state, speed mode, free-sections flag and a progress
 * fraction. Each public call stores its values and invalidates, and onDraw repaints the whole
 * button from those fields. It strokes a full ring, draws a mode-coloured progress arc over it,
 * then fills a centre shape chosen by state and flag.
 */
package com.renledor.feature.cameraepage.view.recordbutton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.renledor.video.R;

/**
 * Round record button with a progress ring. Its centre is a disc when idle or paused, a square
 * (tap to stop) while recording in free sections and a smaller disc while recording a timed
 * section; its colour tells the speed mode (1 normal, 2 fast, 3 slow).
 */
public class RecordButton extends View {

    private static final int STATE_IDLE = 0;
    private static final int STATE_RECORDING = 1;
    private static final int STATE_PAUSED = 2;
    private static final int STATE_COMPLETE = 3;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private int state = STATE_IDLE;
    /**
     * Speed mode 1 is normal; modeColor maps 2 and 3 to their colours.
     */
    private int speedMode = 1;
    private boolean freeSections;
    /**
     * Fraction of the ring to fill, from 0 to 1.
     */
    private float progress;

    public RecordButton(Context context) {
        this(context, null);
    }

    public RecordButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startRecord() {
        state = STATE_RECORDING;
        progress = 0;
        invalidate();
    }

    public void pauseRecord() {
        state = STATE_PAUSED;
        progress = 0;
        invalidate();
    }

    public void stopRecord() {
        state = STATE_COMPLETE;
        // A full ring (progress 1) marks completion.
        progress = 1;
        invalidate();
    }

    /**
     * Shows the recorded part of the section: current of total, at the given speed.
     */
    public void setPosition(float current, float total, float speed) {
        // Clamped to at most 1, and 0 when total is not positive: current 3000 of total 12000
        // gives 0.25, a 90° arc.
        progress = total > 0 ? Math.min(1, current / total) : 0;
        invalidate();
    }

    public void setState(int speedMode, boolean freeSections) {
        this.speedMode = speedMode;
        this.freeSections = freeSections;
        invalidate();
    }

    private int modeColor() {
        // Any mode other than 2 or 3 falls back to the normal colour.
        int color = speedMode == 2 ? R.color.record_button_fast : speedMode == 3 ? R.color.record_button_slow : R.color.record_button_normal;
        return getResources().getColor(color);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        float stroke = size / 12;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The stroke is centred on the radius, so the inset keeps it inside the view: size 120
        // gives stroke 10 and radius 50, so the ring spans 45 to 55 from the centre.
        float radius = size / 2 - stroke;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(getResources().getColor(R.color.record_button_ring));
        canvas.drawCircle(cx, cy, radius, paint);
        paint.setColor(modeColor());
        rect.set(cx - radius, cy - radius, cx + radius, cy + radius);
        // Starts at 12 o'clock (-90°) and sweeps clockwise by 360 × progress.
        canvas.drawArc(rect, -90, 360 * progress, false, paint);

        paint.setStyle(Paint.Style.FILL);
        if (state == STATE_RECORDING && freeSections) {
            // With radius 50 the square is 40 wide, and its corners are rounded by the stroke
            // width.
            float half = radius / 2.5f;
            rect.set(cx - half, cy - half, cx + half, cy + half);
            canvas.drawRoundRect(rect, stroke, stroke, paint);
        } else {
            // A timed recording gets radius/2 (25 for radius 50); idle, paused and complete states
            // get radius minus stroke (40).
            canvas.drawCircle(cx, cy, state == STATE_RECORDING ? radius / 2 : radius - stroke, paint);
        }
    }
}
