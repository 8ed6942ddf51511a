/*
 * Animates a picture breaking apart into coloured circles. The constructor samples the bitmap into
 * 225 particles, each with a random size, spread, curve and timing. The animated value then runs
 * from 0 to 1.4 under an accelerating curve. Each drawParticles call moves every particle to the
 * current value, paints the visible ones and invalidates the host view, so drawing continues until
 * the animator stops.
 */
package com.renledor.ui.animation.explosionfield;

import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;

import java.util.Random;

public class ParticleAnimator extends ValueAnimator {
	static long duration = 1024;

	private static final Interpolator interpolator = new AccelerateInterpolator(
			0.6f);

	private Paint paint;
	private Rect bounds;
	private View view;
	private Particle[] particles;

	private static final float baseRadius = DensityUtils.dpToPx(5);
	private static final float baseSpeed = DensityUtils.dpToPx(20);
	private static final float minRadius = DensityUtils.dpToPx(2);
	private static final float baseOffset = DensityUtils.dpToPx(1);

	/**
	 * One particle per cell of a 15 x 15 grid over the bounds, in the colour of the picture's
	 * matching cell; each flies outward from its cell on its own arc.
	 */
	public ParticleAnimator(View view, Bitmap bitmap, Rect bound) {
		this.view = view;
		bounds = new Rect(bound);
		paint = new Paint();
		int count = 15;
		particles = new Particle[count * count];
		Random random = new Random();
		for (int i = 0; i < particles.length; i++) {
			int column = i % count;
			int row = i / count;
			Particle particle = new Particle();
			// Reads each cell's centre pixel using integer maths. For a 300-pixel-wide bitmap,
			// column 0 reads x 10 and column 14 reads x 290.
			particle.color = bitmap.getPixel((2 * column + 1) * bitmap.getWidth() / (2 * count),
					(2 * row + 1) * bitmap.getHeight() / (2 * count));
			particle.startX = bounds.left + (column + 0.5f) * bounds.width() / count;
			particle.startY = bounds.top + (row + 0.5f) * bounds.height() / count;
			particle.endRadius = minRadius + random.nextFloat() * (baseRadius - minRadius);
			// Particles left of the centre head left and those right of it head right, with up to
			// baseSpeed of random spread either way.
			particle.travel = particle.startX - bounds.centerX() + (random.nextFloat() * 2 - 1) * baseSpeed;
			particle.drift = random.nextFloat() * 2 - 1;
			// Negative, so the squared term in update pushes y down the canvas as a particle
			// travels.
			particle.gravity = -random.nextFloat() / (4 * baseSpeed);
			particle.delayFraction = random.nextFloat() * 0.2f;
			particle.fadeFraction = random.nextFloat() * 0.2f;
			particles[i] = particle;
		}
		setFloatValues(0f, 1.4f);
		setInterpolator(interpolator);
		setDuration(duration);
	}


	private class Particle {
		float x;
		float y;
		float startX;
		float startY;
		float endRadius;
		float radius;
		float drift;
		float gravity;
		float travel;
		float alpha;
		int color;
		float delayFraction;
		float fadeFraction;


		public void update(float fraction) {
			float endValue = 1.4f;
			float progress = fraction / endValue;
			if (progress < this.delayFraction || progress > 1 - this.fadeFraction) {
				alpha = 0;
				return;
			}
			// Stretches the visible window between the delay and fade margins back to 0..1. For
			// example, delay 0.1, fade 0.1 and progress 0.5 give xFraction 0.5, so progress
			// becomes 0.7.
			float xFraction = (progress - this.delayFraction) / (1 - this.delayFraction - this.fadeFraction);
			progress = xFraction * endValue;

			float fadeStart = 0.7f;
			float fade = 0;
			// Opacity falls linearly over the last 30% of the window; xFraction 0.85 gives alpha
			// 0.5.
			if (xFraction >= fadeStart) {
				fade = (xFraction - fadeStart) / (1-fadeStart);
			}
			alpha = 1.0f - fade;
			float distanceX = progress * this.travel;
			x = this.startX + distanceX;
			y = (float) (startY - (this.gravity * Math.pow(distanceX, 2))) - (distanceX * this.drift);
			// Radius reaches endRadius at progress 1 and ends at minRadius plus 1.4 times the
			// span.
			radius = minRadius + ((this.endRadius - minRadius) * progress);
		}
	}

	public boolean drawParticles(Canvas canvas) {
		// Nothing is drawn before start or after the animator has ended.
		if (!isStarted()) {
			return false;
		}

		for (Particle particle : particles) {
			particle.update((Float) getAnimatedValue());
			if (particle.alpha > 0) {

				paint.setColor(particle.color);
				// Scales the sampled pixel's own alpha, so transparent source pixels stay
				// invisible.
				paint.setAlpha((int) (particle.alpha * Color
						.alpha(particle.color)));
				canvas.drawCircle(particle.x, particle.y, particle.radius, paint);
			}
		}

		// Invalidates the whole host view, since particles fly outside the original bounds.
		view.invalidate();
		return true;

	}

	@Override
	public void start() {
		super.start();
		// Invalidates the bounds so the host's onDraw runs and the per-frame draw loop begins.
		view.invalidate(bounds);
	}
}
