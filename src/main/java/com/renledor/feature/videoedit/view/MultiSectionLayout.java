/*
 * Lays out one thumbnail view per clip in a single row, with fixed-width dot images between them,
 * and gives each thumbnail a width in proportion to its clip's segment duration. setSectionList
 * builds the children and records the total and the smallest duration. onMeasure turns those
 * numbers into widths: the shortest clip gets the minimum child width, and the row is stretched
 * when that would leave it narrower than the available width. onLayout then places sections and
 * separators left to right. When selection is enabled, tapping a section makes it the checked one
 * and passes its clip to the item callback.
 */
package com.renledor.feature.videoedit.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.renledor.feature.commom.model.ClipInfo;
import com.renledor.ui.ItemCallback;
import com.renledor.video.R;
import com.ucweb.common.util.thread.ThreadUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 多段的布局管理器
 */

public class MultiSectionLayout extends ViewGroup {
    private float minChildWidth;
    /**
     * Parallel to spitViews: separator i is laid out right after section i, and there is one fewer
     * separator than sections.
     */
    private ArrayList<SectionView> sectionViews;
    private ArrayList<View> spitViews;
    private int spitWidth;
    /**
     * Recomputed on every measure pass of two or more sections; it is first the width at minimum
     * scale and then possibly the available width.
     */
    private float sectionTotalWidth;
    private float totalWeight;
    private List<ClipInfo> sectionList;
    /**
     * Shortest segment duration among non-null clips; -1 until the first one is seen.
     */
    private float minWeight;
    /**
     * Screen width minus the add-button width, taken once here rather than from the measure spec.
     */
    private float availableWidth;
    private ItemCallback<ClipInfo> itemClickListener;
    /**
     * 是否允许选中，选中的片段会绘制圆角描边
     *
     */
    private boolean checkedEnable = false;

    public void setCheckedEnable(boolean checkedEnable) {
        this.checkedEnable = checkedEnable;
    }

    private OnClickListener sectionClickListener = new OnClickListener() {
        @Override
        public void onClick(final View clickedView) {
            // Clicks are ignored while selection is off. Every section has its checked state set,
            // true only for the clicked one, and only then is the callback given that section's
            // clip.
            if (checkedEnable) {
                ThreadUtils.post(new Runnable() {
                    @Override
                    public void run() {
                        SectionView selectedView = (SectionView) clickedView;
                        if (sectionViews != null) {
                            for (int i = 0; i < sectionViews.size(); i++) {
                                SectionView child = sectionViews.get(i);
                                if (child != null) {
                                    child.setChecked(selectedView == child);
                                }
                            }
                            if (itemClickListener != null) {
                                itemClickListener.onItemClick(selectedView.getVideoSection());
                            }
                        }
                    }
                });
            }
        }
    };

    public MultiSectionLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDimens();
    }

    private void initDimens() {
        spitWidth = (int) getResources().getDimension(R.dimen.multi_section_layout_child_spit_width);
        minChildWidth = getResources().getDimension(R.dimen.multi_section_layout_child_min_width);
        availableWidth = getResources().getDisplayMetrics().widthPixels - (int) getResources().getDimension(R.dimen.add_video_btn_width);
    }

    /**
     * 设置视频片段，并为每段创建对应的子View
     *
     * @param sectionList 视频片段集合
     */
    public void setSectionList(List<ClipInfo> sectionList) {
        this.sectionList = sectionList;

        // A null or empty list only replaces the stored reference; the existing children stay on
        // screen.
        if (this.sectionList != null && this.sectionList.size() > 0) {
            removeAllViews();
            if (sectionViews == null) {
                sectionViews = new ArrayList<>();
            } else {
                sectionViews.clear();
            }

            if (spitViews == null) {
                spitViews = new ArrayList<>();
            } else {
                spitViews.clear();
            }

            int size = this.sectionList.size();

            totalWeight = 0;
            minWeight = -1;
            // Null clips are skipped, but the separator test uses the full list size, so a null
            // last clip leaves a separator after the final section, taken off after the loop.
            for (int i = 0; i < size; i++) {
                ClipInfo videoSection = this.sectionList.get(i);
                if (videoSection != null) {
                    SectionView sectionView = createSectionView(videoSection);
                    sectionViews.add(sectionView);
                    addView(sectionView);
                    // 添加分间隔的View
                    if (i < size - 1) {
                        ImageView spitView = getSpitView();
                        spitViews.add(spitView);
                        addView(spitView);
                    }

                    // The section's width weight is the clip's segments.duration, so clips with
                    // equal durations get equal widths.
                    float weight = videoSection.segments.duration;
                    totalWeight += weight;
                    // 找出最小段的时间长度
                    if (minWeight == -1) {
                        minWeight = weight;
                    } else if (weight < minWeight) {
                        minWeight = weight;
                    }
                }

            }
            if (!spitViews.isEmpty() && spitViews.size() == sectionViews.size()) {
                removeView(spitViews.remove(spitViews.size() - 1));
            }
        }
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The first pass only gives the measured height passed to the sections; the second pass at
        // the end fixes the width to the computed row width.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        minChildWidth = getResources().getDimension(R.dimen.multi_section_layout_child_min_width);
        // Local available width is the stored screen-based width minus horizontal padding.
        float availableWidth = this.availableWidth - getPaddingLeft() - getPaddingRight();
        int height = getMeasuredHeight();

        int sectionWidth = measureSections(availableWidth, height);
        int spitWidth = measureSpitViews(heightMeasureSpec);
        float childWidth = sectionWidth + spitWidth + getPaddingLeft() + getPaddingRight();
        // 总宽度不足可用宽度时取可用宽度
        childWidth = childWidth < this.availableWidth ? this.availableWidth : childWidth;
        super.onMeasure(MeasureSpec.makeMeasureSpec((int) childWidth, MeasureSpec.EXACTLY), heightMeasureSpec);
    }

    /**
     * 测量间隔View的宽度
     *
     * @param heightMeasureSpec 父布局的高度测量规格
     * @return 间隔View的总宽度
     */
    private int measureSpitViews(int heightMeasureSpec) {
        // Each separator is measured at exactly spitWidth, so the total is the separator count
        // times spitWidth; before any list is set the total is 0.
        if (spitViews != null) {
            int spitWidth = 0;
            for (View spitView : spitViews) {
                // 每个分隔view的大小都固定
                spitView
                        .measure(MeasureSpec.makeMeasureSpec(this.spitWidth, MeasureSpec.EXACTLY),
                                MeasureSpec.makeMeasureSpec(heightMeasureSpec, MeasureSpec.EXACTLY));
                spitWidth += this.spitWidth;
            }
            return spitWidth;
        }
        return 0;
    }


    /**
     * 对内容View进行测量
     *
     * @param availableWidth 可用宽度
     * @param height         可用高度
     */
    private int measureSections(float availableWidth, float height) {
        if (sectionViews != null) {
            int size = sectionViews.size();
            if (size > 0) {
                if (size == 1) {
                    // 只有一个section,只有它自己占据全部宽度
                    SectionView singleView = sectionViews.get(0);
                    singleView.measure(MeasureSpec.makeMeasureSpec((int) availableWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec((int) height, MeasureSpec.EXACTLY));
                } else {
                    // 多个Section的时候要先把总宽度用最小长度乘权重之和来计算

                    // 1 以最短片段对应最小宽度(含分隔)，按时长比例算出总宽度
                    // 2 总宽度不足可用宽度时，以可用宽度按比例重新分配每段的宽度
                    // 3 否则直接按最小宽度的比例测量每段
                    sectionTotalWidth = totalWeight * (spitWidth + minChildWidth) / minWeight;
                    float minPerWidth;
                    // With 300 available, 300 > 260, so the widths are scaled up: minPerWidth =
                    // 304 / 6000 * 1000 ≈ 50.67. With 200 available the else branch keeps 44,
                    // giving widths of 40, 84 and 128.
                    if (availableWidth > sectionTotalWidth - spitWidth) {
                        // 子View的总宽度不够大，需要分得可用宽才行，每个子View均分可用宽度再按权重乘进行扩大或者缩小
                        sectionTotalWidth = availableWidth;
                        minPerWidth = (sectionTotalWidth + spitWidth) / totalWeight * minWeight;
                    } else {
                        // 如果计算出来的总宽度比可用宽还大直接用这个值进行测量及布局
                        minPerWidth = (spitWidth + minChildWidth);
                    }

                    int sectionTotal = 0;

                    for (int i = 0; i < size; i++) {
                        SectionView sectionView = sectionViews.get(i);
                        ClipInfo videoSection = sectionView.getVideoSection();
                        float weight = videoSection.segments.duration;

                        float ratio = weight * 1.0f / minWeight;
                        // Each slot of minPerWidth * ratio includes one separator, which is taken
                        // off here. In the scaled example this gives 46, 97 and 148; the int
                        // truncation loses a few pixels of the available width.
                        int sectionWidth = (int) (minPerWidth * ratio - spitWidth);
                        sectionView.measure(MeasureSpec.makeMeasureSpec(sectionWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec((int) height, MeasureSpec.EXACTLY));
                        sectionTotal += sectionWidth;
                    }

                    return sectionTotal;
                }
            }
        }
        return 0;
    }


    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Nothing is placed until a non-empty list has produced children.
        if (sectionViews != null && sectionViews.size() > 0) {
            layoutChildren();
        }
    }

    private void layoutChildren() {
        // Children start after the left padding and sit at top 0 with their measured heights.
        int lastRight = getPaddingLeft();

        for (int i = 0; i < sectionViews.size(); i++) {
            SectionView child = sectionViews.get(i);
            int childWidth = child.getMeasuredWidth();
            child.layout(lastRight, 0, lastRight + childWidth, child.getMeasuredHeight());
            lastRight += childWidth;

            // The last section has no separator after it, because the separator list is one
            // shorter.
            if (i < spitViews.size()) {
                View spitView = spitViews.get(i);
                spitView.layout(lastRight, 0, lastRight + spitView.getMeasuredWidth(), spitView.getMeasuredHeight());
                lastRight += spitWidth;
            }
        }
    }

    @NonNull
    private ImageView getSpitView() {
        ImageView spitView = new ImageView(getContext());
        // CENTER_INSIDE draws the dot centered and scales it down only if the separator is smaller
        // than the dot.
        spitView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        spitView.setImageResource(R.drawable.ic_shap_white_dot);
        return spitView;
    }

    @NonNull
    private SectionView createSectionView(ClipInfo videoSection) {
        SectionView sectionView = new SectionView(getContext());
        sectionView.setVideoSection(videoSection);
        // Radius, ring color and ring width are set before the view is first laid out, so its
        // rounded outline and checked ring use them from the start.
        sectionView.setRadius(getResources().getDimension(R.dimen.multi_section_layout_child_radius));
        sectionView.setCheckedRingColor(getResources().getColor(R.color.red_f24c3e));
        sectionView.setCheckedRingWidth(getResources().getDimension(R.dimen.multi_section_layout_child_ring_width));
        // 加载片段的缩略图
        Glide.with(getContext()).load(videoSection.path)
                .transition(new DrawableTransitionOptions().crossFade(300))
                .apply(RequestOptions.placeholderOf(R.drawable.bg_item_default_image).centerCrop())
                .into(sectionView);

        sectionView.setOnClickListener(sectionClickListener);
        return sectionView;
    }

    public void setItemClickListener(ItemCallback<ClipInfo> itemClickListener) {
        this.itemClickListener = itemClickListener;
    }
}
