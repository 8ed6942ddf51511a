package com.renledor.ui.animation.explosionfield;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Draws every active particle animator over its own content.
 */
public class ExplosionField extends View {

	private List<ParticleAnimator> particles = new ArrayList<ParticleAnimator>();
	private int[] location = new int[2];

	private ValueAnimator animator = null;

	public ExplosionField(Context context, AttributeSet attrs) {
		super(context, attrs);
		initLocation();
	}

	public ExplosionField(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initLocation();
	}

	private void initLocation() {

		// Both location entries are set to the same 32dp offset.
		Arrays.fill(location, DensityUtils.dpToPx(32));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Animators that are not started draw nothing; see drawParticles.
		for (ParticleAnimator particle : particles) {
			particle.drawParticles(canvas);
		}
	}



	public ValueAnimator getAnimator() {
		return animator;
	}





}
