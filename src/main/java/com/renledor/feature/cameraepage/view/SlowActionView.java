/*
 * A banner inflated from a layout that holds a dot and a tip text. show slides it down from one
 * height above while it fades in, and starts the dot blinking. hide stops the blink, then slides
 * it back up while it fades out. Each slide cancels any slide still running. Each slide's Runnable
 * runs from onAnimationEnd, which Android also calls after cancel, so a slide interrupted by the
 * next show or hide still runs its callback.
 */
package com.renledor.feature.cameraepage.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renledor.ui.animation.interpolator.CubicEaseOutInterpolator;
import com.renledor.video.R;

public class SlowActionView extends RelativeLayout {

    private View dot;
    private TextView tipsText;
    private AnimatorSet animatorSet;
    private ValueAnimator blinkAnimator;

    public SlowActionView(Context context) {
        this(context, null);
    }

    public SlowActionView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlowActionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        inflate(getContext(), R.layout.layout_slow_action, this);
        dot = findViewById(R.id.v_dot);
        tipsText = (TextView) findViewById(R.id.tv_tips);
    }

    public void setText(int resId) {
        tipsText.setText(resId);
    }

    public void setText(CharSequence text) {
        tipsText.setText(text);
    }

    public void show(Runnable runnable) {
        slideIn(runnable);
        startBlink();
    }

    public void hide(Runnable runnable) {
        stopBlink();
        slideOut(runnable);
    }

    private void slideIn(final Runnable runnable) {
        stopAnimation();
        // Starts transparent so the banner is not seen at full opacity before the first animation
        // frame.
        setAlpha(0);
        // Reads the pixel height from the layout params, so the view must be attached with an
        // exact height; MATCH_PARENT or WRAP_CONTENT would give an offset of only 1 or 2 px.
        final int height = getLayoutParams().height;
        setY(-height);
        animatorSet = new AnimatorSet();
        ObjectAnimator slideAnimator = ObjectAnimator.ofFloat(this, "translationY", -height, 0);
        slideAnimator.setInterpolator(new CubicEaseOutInterpolator());
        ObjectAnimator fadeAnimator = ObjectAnimator.ofFloat(this, "alpha", 0, 1);
        fadeAnimator.setInterpolator(new CubicEaseOutInterpolator());
        animatorSet.playTogether(slideAnimator, fadeAnimator);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (runnable != null) {
                    runnable.run();
                }
            }
        });
        animatorSet.setDuration(200);
        animatorSet.start();
    }

    private void slideOut(final Runnable runnable) {
        stopAnimation();
        // Slides up by the same layout height that slideIn used, starting from translationY 0 and
        // alpha 1, whatever the current state.
        final int height = getLayoutParams().height;
        animatorSet = new AnimatorSet();
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (runnable != null) {
                    runnable.run();
                }
            }
        });
        ObjectAnimator slideAnimator = ObjectAnimator.ofFloat(this, "translationY", 0, -height);
        slideAnimator.setInterpolator(new CubicEaseOutInterpolator());
        ObjectAnimator fadeAnimator = ObjectAnimator.ofFloat(this, "alpha", 1, 0);
        fadeAnimator.setInterpolator(new CubicEaseOutInterpolator());
        animatorSet.playTogether(slideAnimator, fadeAnimator);
        animatorSet.setDuration(200);
        animatorSet.start();
    }

    private void startBlink() {
        stopBlink();
        // Built once and reused, so later show calls restart the same animator.
        if (blinkAnimator == null) {
            blinkAnimator = ValueAnimator.ofFloat(0.3f, 1f);
            blinkAnimator.setDuration(600);
            // 100 reverse repeats of 600 ms make 101 passes, about 60.6 s; the odd count ends on a
            // forward pass, so the dot finishes fully opaque.
            blinkAnimator.setRepeatCount(100);
            blinkAnimator.setRepeatMode(ValueAnimator.REVERSE);
            blinkAnimator.setInterpolator(new LinearInterpolator());
            blinkAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (float) animation.getAnimatedValue();
                    dot.setAlpha(value);
                }
            });
        }
        blinkAnimator.start();
    }

    /**
     * Cancelling leaves the dot at whatever alpha it last reached.
     */
    private void stopBlink() {
        if (blinkAnimator != null && blinkAnimator.isRunning()) {
            blinkAnimator.cancel();
        }
    }

    /**
     * Only a running set is cancelled; a finished one is simply replaced by the caller.
     */
    private void stopAnimation() {
        if (animatorSet != null && animatorSet.isRunning()) {
            animatorSet.cancel();
        }
    }
}
