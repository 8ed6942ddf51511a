/*
 * Draws a horizontal timeline with a dot at the end of each clip's running total, each labelled
 * with its time in seconds and tenths, plus a label for zero. setData builds the children; only
 * interior dots get click handling. Selecting one records its time, tells the listener its clip
 * and requests a layout, during which the dot with that exact time is drawn selected at double
 * scale. Dots and labels are placed in proportion to time over the total, across the width minus
 * half a slot at each end. The line is drawn before the children so they paint over it.
 */
package com.renledor.feature.videoedit.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renledor.feature.commom.model.ClipInfo;
import com.renledor.ui.FontHelper;
import com.renledor.video.R;

import java.util.ArrayList;

/**
 * 片段时间轴的绘制View
 * 格式是这样的：|------|------|------|------|------|
 * 每个点表示一个片段结束的时间，点击中间的点可选中对应片段
 *
 */

public class SectionTimelineView extends ViewGroup implements View.OnClickListener {
    /**
     * 所有片段的总时长
     */
    private double totalTime;
    /**
     * -1 until a dot is chosen; layoutPoint compares it for exact equality with each dot's time.
     */
    private double selectedTime = -1;
    private ArrayList<View> pointViews = new ArrayList<>();
    /**
     * 点点的尺寸
     */
    private final int pointSize = getResources().getDimensionPixelSize(R.dimen.px_18);
    /**
     * Side of each dot's square touch area, and height of the dot row; half of it is the inset at
     * both ends of the timeline.
     */
    private final int slotSize = getResources().getDimensionPixelSize(R.dimen.px_60);
    private final Drawable lineDrawable = getResources().getDrawable(R.drawable.section_layout_line);
    private final int lineThickness = getResources().getDimensionPixelSize(R.dimen.px_4);
    /**
     * 底部留空的高度
     */
    private int bottomSpace = getResources().getDimensionPixelSize(R.dimen.px_28);
    private SectionSelectListener listener;


    public SectionTimelineView(Context context) {
        super(context);
    }

    /**
     * 设置Timeline的数据，视频总时长，每个竖线表示的时间
     *
     * @param sections 片段的列表
     */
    public void setData(ArrayList<ClipInfo> sections) {
        // 别忘了清除布局所有的view
        removeAllViews();
        pointViews.clear();

        double totalTime = 0;

        int size = sections.size();
        // 第一个点
        addPoint(size, 0, 0, null);

        for (int i = 0; i < size; i++) {
            ClipInfo info = sections.get(i);
            totalTime += info.duration;
            // 每个片段结束处添加一个点
            addPoint(size, i + 1, totalTime, info);
        }
        this.totalTime = totalTime;
    }

    /**
     * 添加一个时间点及其时间标签
     *
     * @param size  片段数量
     * @param index 点的序号
     * @param time  点对应的时间
     * @param info  点对应的片段
     */
    private void addPoint(int size, int index, double time, ClipInfo info) {
        PointView pointView = new PointView(getContext(), pointSize, time);
        pointView.setTag(info);
        // Index 0 and the final index do not just lack clicks: no PointView is ever added for
        // them, only a label. With 3 clips there are 4 labels and 2 dots.
        if (index > 0 && index < size) {
            // 0和尾点不能操作
            pointView.setOnClickListener(this);
            addView(pointView, slotSize, slotSize);
            pointViews.add(pointView);
        }

        TextView timeView = new TextView(getContext());
        timeView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getResources().getDimensionPixelSize(R.dimen.font_px_24));
        timeView.setTextColor(getResources().getColor(R.color.color_373737));
        timeView.setTypeface(FontHelper.getTypeface(getResources()));
        timeView.setText(formatTime(time));
        // The time is stored as a boxed double, and layoutLabel reads it back as the label's
        // position.
        timeView.setTag(time);
        addView(timeView);
    }

    private String formatTime(double time) {
        // Truncates instead of rounding: 12345 ms gives 12 seconds and 345 / 100 = 3 tenths, shown
        // as 12.3 followed by two quote marks.
        int seconds = (int) time / 1000;
        int tenths = (int) (time % 1000) / 100;
        return seconds + "." + tenths + "''";
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only labels are measured, so they wrap their text. Dots get slotSize bounds directly in
        // layoutPoint, and the height is fixed to slotSize + bottomSpace whatever the parent asks
        // for.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // 测量子View，时间标签为全包模式
        measureLabels();
        // 测量整体
        setMeasuredDimension(getMeasuredWidth(), slotSize + bottomSpace);
    }

    private void measureLabels() {
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            if (view instanceof TextView) {
                view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int j = 0; j < getChildCount(); j++) {
            View child = getChildAt(j);
            if (child instanceof PointView) {
                layoutPoint((PointView) child);
            } else if (child instanceof TextView) {
                layoutLabel(child);
            }
        }
    }

    private void layoutLabel(View view) {
        double totalTime = getTotalTime();
        int hPadding = slotSize / 2;
        int vPadding = slotSize / 2;
        int labelWidth = view.getMeasuredWidth();
        int labelHeight = view.getMeasuredHeight();
        double progress = ((double) view.getTag()) / totalTime;
        // Example: width 660, slot 60, time 3000 of 6000 gives 30 + 0.5 * 600 = 330. Shifting left
        // by a third of the label width puts the text just left of center over its dot.
        int left = (int) (hPadding + progress * (getWidth() - hPadding - vPadding)) - labelWidth / 3;
        // Because the view height is slotSize + bottomSpace, this centers the label vertically on
        // y = bottomSpace, above the dot row, whose center is at bottomSpace + slotSize / 2.
        int bottom = getHeight() - slotSize + labelHeight / 2;
        view.layout(left, bottom - labelHeight, left + labelWidth, bottom);
    }

    private void layoutPoint(PointView child) {
        double totalTime = getTotalTime();

        int hPadding = slotSize / 2;
        int vPadding = slotSize / 2;
        // Same mapping as the labels, so each dot's center sits at the x its label is offset from.
        int centerX = (int) ((float) child.getTime() / totalTime * (getWidth() - hPadding - vPadding) + hPadding);
        int centerY = getHeight() - slotSize / 2;
        int left = centerX - slotSize / 2;
        int right = slotSize + left;
        int top = centerY - slotSize / 2;
        child.layout(left, top, right, slotSize + top);
        // Every layout pass recomputes selection for every dot, so requesting a layout is enough
        // to move the highlight.
        boolean selected = (this.selectedTime == child.getTime());
        child.setPointSelected(selected);
        child.setScaleX(selected ? 2f : 1f);
        child.setScaleY(selected ? 2f : 1f);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The line goes down first so the dots and labels draw over it.
        drawLine(canvas);
        super.dispatchDraw(canvas);
    }

    private void drawLine(Canvas canvas) {
        // Spans from half a slot to the width minus half a slot, which matches the first and last
        // time positions on the dots' center line.
        int vpadding = slotSize / 2;
        int hpadding = slotSize / 2;
        int centerY = getHeight() - slotSize / 2;
        int right = getMeasuredWidth() - hpadding;
        int top = centerY - lineThickness / 2;
        int bottom = top + lineThickness;
        lineDrawable.setBounds(vpadding, top, right, bottom);
        lineDrawable.draw(canvas);
    }

    /**
     * 所有片段的总时长
     */
    private double getTotalTime() {
        return totalTime;
    }

    @Override
    public void onClick(View view) {
        // Without a listener, clicks select nothing. The tag is the clip whose end this dot marks.
        if (view instanceof PointView && listener != null) {
            PointView pointView = (PointView) view;
            selectedTime = pointView.getTime();
            ClipInfo section = (ClipInfo) view.getTag();
            listener.onSectionSelected(section);
            this.requestLayout();
        }
    }

    public void setListener(SectionSelectListener listener) {
        this.listener = listener;
    }

    public void selectPoint(int index) {
        // Counts only PointViews in child order, so index 0 is the first interior dot, the end of
        // clip 0. An out-of-range index does nothing, and because the click path is reused a
        // listener is still required.
        int viewIndex = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof PointView) {
                if (index == viewIndex) {
                    onClick(child);
                    break;
                } else {
                    viewIndex++;
                }
            }
        }
    }

    interface SectionSelectListener {
        void onSectionSelected(ClipInfo section);
    }


    /**
     * 点击控件
     */
    static class PointView extends View {
        private boolean selected = false;
        private final int pointSize;
        private final double time;
        private final Drawable unselectedDrawable;
        private final Drawable selectedDrawable;

        public PointView(Context context, int pointSize, double time) {
            super(context);
            this.pointSize = pointSize;
            this.time = time;
            unselectedDrawable = getResources().getDrawable(R.drawable.section_layout_unselected_point);
            selectedDrawable = getResources().getDrawable(R.drawable.section_layout_selected_point);
        }

        public void setPointSelected(boolean selected) {
            this.selected = selected;
            invalidate();
        }

        public double getTime() {
            return time;
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            // Centers a pointSize square inside the slot-sized view; the drawables get bounds only
            // once the view has a size.
            int hpadding = (getWidth() - pointSize) / 2;
            int vpadding = (getHeight() - pointSize) / 2;
            unselectedDrawable.setBounds(hpadding, vpadding, hpadding + pointSize, vpadding + pointSize);
            selectedDrawable.setBounds(hpadding, vpadding, hpadding + pointSize, vpadding + pointSize);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            if (selected) {
                selectedDrawable.draw(canvas);
            } else {
                unselectedDrawable.draw(canvas);
            }
        }
    }
}
