/*
 * Draws a segmented recording progress bar as horizontal lines along y = 0, each stroke as thick
 * as the view's height. onDraw picks one of two layouts. When blockCount is positive, the width is
 * split into equal slots, and the ProgressSegment at each slot's index is drawn over it. Otherwise
 * each segment takes a width equal to its duration's share of totalTime. drawBlock paints one
 * segment, dashing any sub-segment whose speed differs from its parent's, and spitPaint strokes of
 * spitWidth mark the boundaries between blocks.
 */
package com.renledor.feature.cameraepage.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.renledor.feature.commom.model.ProgressSegment;
import com.renledor.feature.commom.model.SegmentInfo;
import com.renledor.video.R;

import java.util.List;

public class BlockProgressBar extends View {
    private List<ProgressSegment> blocks;
    private float spitWidth;
    private Paint blockPaint;
    private Paint defaultBlockPaint;
    private Paint spitPaint;
    private float dashOn;
    private float dashOff;
    private Path path;
    private double totalTime;

    /**
     * -1 selects the duration-based layout, and any positive value selects equal slots;
     * setBlockCount redraws only when the value actually changes.
     */
    private int blockCount = -1;

    public BlockProgressBar(Context context) {
        this(context, null);
    }

    public BlockProgressBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    private void initPaints() {
        // Default boundary width of 3 dp, converted to pixels for this display; setSpitWidth
        // replaces it.
        spitWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
        blockPaint = new Paint();
        blockPaint.setAntiAlias(true);
        blockPaint.setColor(Color.RED);
        blockPaint.setStyle(Paint.Style.STROKE);
        path = new Path();

        defaultBlockPaint = new Paint();
        defaultBlockPaint.setAntiAlias(true);
        defaultBlockPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        spitPaint = new Paint();
        spitPaint.setAntiAlias(true);
        spitPaint.setColor(Color.TRANSPARENT);
        spitPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        // With SRC_IN the source color is scaled by the alpha already on the canvas, so the
        // default transparent color clears a gap in the bar rather than painting over it.
        spitPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        // Base dash lengths; drawBlock scales them for each sub-segment whose speed differs from
        // its segment's speed.
        dashOn = getResources().getDimension(R.dimen.px_2);
        dashOff = getResources().getDimension(R.dimen.px_4);
    }

    public void setBlocks(List<ProgressSegment> blocks) {
        this.blocks = blocks;
        postInvalidate();
    }

    /**
     * Does not redraw. It must be set before the duration-based layout or sub-segments are drawn,
     * because it is the divisor; a zero gives Infinity or NaN from the double division rather than
     * an exception.
     */
    public void setTotalTime(double totalTime) {
        this.totalTime = totalTime;
    }

    public void setBlockCount(int blockCount) {
        if (this.blockCount != blockCount) {
            this.blockCount = blockCount;
            postInvalidate();
        }
    }

    /**
     * This and the next three setters only change state and do not invalidate, so the new value
     * shows on the next redraw.
     */
    public void setBlockColor(int color) {
        blockPaint.setColor(color);
    }

    public void setSpitColor(int color) {
        spitPaint.setColor(color);
    }

    public void setDefaultBlockColor(int color) {
        defaultBlockPaint.setColor(color);
    }

    public void setSpitWidth(float spitWidth) {
        this.spitWidth = spitWidth;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Set here rather than in initPaints so the stroke thickness follows the view's height
        // after every layout.
        defaultBlockPaint.setStrokeWidth(getHeight());
        blockPaint.setStrokeWidth(getHeight());
        spitPaint.setStrokeWidth(getHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getMeasuredWidth();
        if (blockCount > 0) {
            for (int i = 0; i < blockCount; i++) {
                // Example: width 300 with blockCount 3 gives slots of 100 px, so slot 1 spans 100
                // to 200 and its boundary covers the last spitWidth pixels before 200.
                float length = (float) (width * 1.0 / blockCount);
                float startX = i * length;
                canvas.drawLine(startX, 0, startX + length, 0, defaultBlockPaint);
                if (i < blockCount - 1 && blockCount > 1) {
                    canvas.drawLine(startX + length - spitWidth, 0, startX + length, 0, spitPaint);
                }
                // Only slots that have a list entry get a segment drawn, and entries past
                // blockCount are ignored; a null entry paints the whole slot solid in blockPaint.
                if (blocks != null && i < blocks.size()) {
                    float endX = startX + length;
                    if (i < blockCount - 1) {
                        // 如果有分割条，block往左移一点
                        endX -= spitWidth;
                    }
                    ProgressSegment progressSegment = blocks.get(i);
                    drawBlock(canvas, i == blockCount - 1, startX, endX, progressSegment, width);
                }
            }
        } else {
            // Duration-based layout: the default color fills the full width, then segments are
            // laid left to right from 0.
            canvas.drawLine(0, 0, width, 0, defaultBlockPaint);
            if (blocks != null) {
                int size = blocks.size();
                float startX = 0;
                for (int i = 0; i < size; i++) {
                    ProgressSegment progressSegment = blocks.get(i);
                    // A null entry is skipped and takes no width here, unlike in slot mode, where
                    // it is painted solid.
                    if (progressSegment != null) {
                        // Truncated to int. Example: duration 2.5, totalTime 10 and width 400 give
                        // 100 px, and the truncation can leave the summed widths short of the
                        // right edge.
                        int blockWidth = (int) (progressSegment.duration / totalTime * width);
                        float endX = startX + blockWidth;
                        drawBlock(canvas, i == size - 1, startX, endX, progressSegment, width);
                        if (i < size - 1) {
                            // The boundary is drawn after the block so it covers the block's last
                            // spitWidth pixels.
                            canvas.drawLine(blockWidth + startX - spitWidth, 0, startX + blockWidth, 0, spitPaint);
                        }
                        startX += blockWidth;
                    }
                }
            }
        }
    }

    /**
     * With a null segment, or one with no sub-segments, this draws a solid line from startX to
     * endX. Otherwise it lays pieces from startX with lengths taken from totalTime and width,
     * ignoring endX, so the pieces end wherever their rounded lengths add up to.
     */
    private void drawBlock(Canvas canvas, boolean last, float startX, float endX, ProgressSegment progressSegment, int width) {
        if (progressSegment == null) {
            canvas.drawLine(startX, 0, endX, 0, blockPaint);
        } else {
            int subSegmentCount = progressSegment.segments != null ? progressSegment.segments.size() : 0;
            if (subSegmentCount > 0) {
                float lastStartX = startX;
                for (int j = 0; j < subSegmentCount; j++) {
                    SegmentInfo info = progressSegment.segments.get(j);
                    // Rounded to the nearest pixel. Example: duration 1.2, totalTime 10 and width
                    // 360 give 43.2 + 0.5, truncated to 43.
                    int length = (int) (info.duration / totalTime * width + 0.5);
                    float curStartX = lastStartX + length;
                    DashPathEffect dashPathEffect = null;
                    if (info.speed != progressSegment.speed) {
                        // 如果缩放的比例变化了，need set dash path effect
                        float ratio = 2.0f * progressSegment.speed / info.speed;
                        float newDashOn = dashOn * ratio;
                        float newDashOff = dashOff * ratio;
                        dashPathEffect = new DashPathEffect(new float[]{newDashOn, newDashOff}, 0);
                    }
                    // Set on every pass, so a solid piece clears the dash effect left by the one
                    // before it; the effect is cleared again after the last piece.
                    blockPaint.setPathEffect(dashPathEffect);
                    path.reset();
                    // 如果是最后一个block，虚线处理，直接划线到block的末尾，如果不是最后一个block，那要划线到Spit前面，因为有一个分界线
                    path.moveTo(lastStartX, 0);
                    // Every solid piece in a non-last block stops spitWidth short, not only the
                    // final piece, while dashed pieces always run to their full end.
                    if (dashPathEffect != null || last) {
                        path.lineTo(curStartX, 0);
                    } else {
                        path.lineTo(curStartX - spitWidth, 0);
                    }
                    canvas.drawPath(path, blockPaint);
                    lastStartX = curStartX;
                }
                blockPaint.setPathEffect(null);
            } else {
                canvas.drawLine(startX, 0, endX, 0, blockPaint);
            }
        }
    }
}
