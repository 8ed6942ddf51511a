/*
 * Cubic ease-out curve (t−1)³+1, which starts fast and settles at 1; for example, 0.5 maps to
 * 0.875.
 */
package com.renledor.ui.animation.interpolator;

import android.view.animation.Interpolator;

public class CubicEaseOutInterpolator implements Interpolator {


	@Override
	public float getInterpolation(float input) {
		
		input -= 1.0f;
		return input * input * input + 1.0f;
	}

}
