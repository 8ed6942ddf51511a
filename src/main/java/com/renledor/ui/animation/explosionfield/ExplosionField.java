/*
 * Overlay view that plays particle explosions of other views. explode snapshots a view into a
 * bitmap, maps its rectangle into this field's coordinates and starts a ParticleAnimator. onDraw
 * draws every running animator, and each animator invalidates the field to request the next frame.
 * A listener removes each animator from the list when it ends.
 */
package com.renledor.ui.animation.explosionfield;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ExplosionField extends View {

	private List<ParticleAnimator> explosions = new ArrayList<ParticleAnimator>();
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

		Arrays.fill(location, DensityUtils.dpToPx(32));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for (ParticleAnimator explosion : explosions) {
			explosion.drawParticles(canvas);
		}
	}

	/**
	 * Explodes the view's picture into particles over the view's place in this field; the
	 * animator is dropped when it ends.
	 */
	public void explode(View view) {
		int[] from = new int[2];
		int[] to = new int[2];
		view.getLocationInWindow(from);
		getLocationInWindow(to);
		Rect bound = new Rect(0, 0, view.getWidth(), view.getHeight());
		// The difference between the two window locations maps the view's rectangle into this
		// field. For example, a view at (100, 300) and a field at (0, 50) give bounds starting at
		// (100, 250).
		bound.offset(from[0] - to[0], from[1] - to[1]);
		// createBitmap throws when the view has zero width or height, such as before layout.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		ParticleAnimator explosion = new ParticleAnimator(this, bitmap, bound);
		explosion.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				explosions.remove(animation);
				// getAnimator exposes only the latest explosion, so an older one ending must not
				// clear it.
				if (animator == animation) {
					animator = null;
				}
			}
		});
		explosions.add(explosion);
		animator = explosion;
		explosion.start();
	}

	public ValueAnimator getAnimator() {
		return animator;
	}





}
