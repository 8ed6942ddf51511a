/*
 * Wraps whatever image is set in a ClipDrawable so that only a leading part of it is drawn, which
 * turns the image into a progress bar. Progress maps to the drawable level as 10000 * progress /
 * max. start() animates by reposting a runnable on the view's message queue: each tick adds one
 * hundredth of max and waits one hundredth of duration, so a full pass takes about duration ms.
 * pause() ends that chain at its next tick. setImageDrawable has to run before setProgress or
 * start, because both act on the clip drawable it creates.
 */
package com.renledor.feature.videoedit.view;

import android.content.Context;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.Gravity;

public class ImageClipProgressView extends AppCompatImageView {

    /**
     * Image 之上的Clip div，能显示进度
     */
    private ClipDrawable clipDrawable;

    private Drawable drawable;

    /**
     * 是否已暂停
     */
    private boolean paused = true;

    /**
     * 当前进度
     */
    private float progress = 0;

    /**
     * 最大进度
     */
    private float max = 100;

    /**
     * 是否需要循环动画
     */
    private boolean looper = true;

    /**
     * 进度走完一次的时间长度 单位 ms
     */
    private long duration = 5000L;

    /**
     * At or past max the progress wraps to 0; otherwise it grows by max/100. With max 100 and
     * duration 5000 it steps by 1 every 50 ms, so a loop takes 101 ticks, counting the wrap. Once
     * paused is true the runnable returns without reposting, and that stops the animation.
     * Durations under 100 ms give a step of 0, so the next tick is posted with no delay.
     */
    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            if (!paused) {
                if (progress >= max) {
                    progress = 0;
                } else {
                    progress += (max * 0.01);
                }
                int level = (int) (10000 * progress / max);
                clipDrawable.setLevel(level);
                long step = (long) (duration * 0.01);
                postDelayed(this, step);
            }
        }
    };

    public ImageClipProgressView(Context context) {
        this(context, null);
    }

    public ImageClipProgressView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImageClipProgressView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        setScaleType(ScaleType.FIT_XY);
    }

    /**
     * clip 动画方向，起始位置等
     *
     * @param gravity     Gravity.TOP | Gravity.LEFT
     * @param orientation ClipDrawable.HORIZONTAL|ClipDrawable.VERTICAL
     */
    public void setClipGravity(int gravity, int orientation) {
        // Only rebuilds when setImageDrawable has already run; before that the call does nothing.
        // The new clip starts at level 0 and shows nothing until the next tick or setProgress.
        if (clipDrawable != null) {
            clipDrawable = new ClipDrawable(drawable, gravity, orientation);
            super.setImageDrawable(clipDrawable);
        }
    }

    /**
     * 只支持既定的 {@link ClipDrawable}
     */
    @Override
    public void setImageDrawable(@Nullable Drawable drawable) {
        // The unwrapped drawable is kept so setClipGravity can wrap it again with another gravity.
        this.drawable = drawable;
        clipDrawable = new ClipDrawable(drawable, Gravity.LEFT,
                ClipDrawable.HORIZONTAL);
        super.setImageDrawable(clipDrawable);
    }

    public void setMax(float max) {
        this.max = max;
    }

    public void setProgress(float progress) {
        this.progress = progress;
        // Uses the same mapping as the runnable: progress 50 with max 100 gives level 5000, which
        // is half the image. A drawable must already be set, and max must be non-zero.
        int level = (int) (10000 * this.progress / max);
        clipDrawable.setLevel(level);
    }

    public void setLooper(boolean looper) {
        this.looper = looper;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }


    public void start() {
        // Does nothing unless looping is enabled and a drawable exists. Removing any pending tick
        // before posting keeps two chains from running at once.
        if (looper && clipDrawable != null) {
            paused = false;
            progress = 0;
            clipDrawable.setLevel(0);
            removeCallbacks(progressRunnable);
            post(progressRunnable);
        }
    }


    public void pause() {
        // Progress and level stay where they are; a later start() restarts from zero instead of
        // resuming.
        paused = true;
    }


}
