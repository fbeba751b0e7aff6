/*
 * Eases animations in and out along half a cosine wave.
 */
package com.ixravex.app1.util;

import android.view.animation.Interpolator;

/**
 * 余弦函数插值器
 * 
 */
public class CosineInterpolator implements Interpolator {

	private int cycles;

	public CosineInterpolator(int cycles) {
		this.cycles = cycles;
	}

	@Override
	public float getInterpolation(float input) {
		// Inputs 0, 0.5 and 1 give 0, 0.5 and 1.
		return (float) (Math.cos(Math.PI * (input + 1)) / 2) + 0.5f;
	}

}
