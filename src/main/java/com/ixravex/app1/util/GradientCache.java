/*
 * Builds rectangle drawables filled with one color fading from transparent to the color's own
 * alpha, and keeps the ten most recently used in a static LruCache; equal arguments return the
 * same shared Drawable instance.
 */
package com.ixravex.app1.util;

import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.util.LruCache;
import android.view.Gravity;

public class GradientCache {
	private final static LruCache<Integer, Drawable> drawableCache = new LruCache<Integer, Drawable>(
			10);

	public static Drawable getGradientDrawable(final int color, int steps,
			final int gravity) {
		final int key = ((color * 31) + steps) * 31 + gravity;
		Drawable drawable = drawableCache.get(key);
		if (drawable != null) {
			return drawable;
		}
		// Uses at least two stops, so s - 1 below is never zero.
		final int s = Math.max(steps, 2);
		PaintDrawable pd = new PaintDrawable();
		pd.setShape(new RectShape());
		final int[] e = new int[s];
		final int r = Color.red(color);
		final int g = Color.green(color);
		final int b = Color.blue(color);
		final int a = Color.alpha(color);
		for (int i = 0; i < s; i++) {
			// The alpha factor grows as the cube of position: with s = 4 the stops get 0, about
			// 0.037, about 0.296 and 1 times the color's alpha.
			float max = (float) Math.pow(i * 1f / (s - 1), 3);
			float min = FloatMath.clamp(0, 1, max);
			e[i] = Color.argb((int) (a * min), r, g, b);
		}
		float temp_startX = 0, temp_startY = 0, temp_endX = 0, temp_endY = 0;
		// Left gravity runs the gradient from x = 1 to x = 0, putting the opaque end at the left
		// edge; right does the reverse; anything else gives no horizontal spread.
		switch ((gravity & Gravity.HORIZONTAL_GRAVITY_MASK)) {
		case Gravity.LEFT:
			temp_startX = 1;
			temp_endX = 0;
			break;
		case Gravity.RIGHT:
			temp_startX = 0;
			temp_endX = 1;
			break;
		default:
			temp_startX = 0;
			temp_endX = 0;
			break;
		}
		switch ((gravity & Gravity.VERTICAL_GRAVITY_MASK)) {
		case Gravity.TOP:
			temp_startY = 1;
			temp_endY = 0;
			break;
		case Gravity.BOTTOM:
			temp_startY = 0;
			temp_endY = 1;
			break;
		default:
			temp_startY = 0;
			temp_endY = 0;
			break;
		}
		final float startX = temp_startX, startY = temp_startY;
		final float endX = temp_endX, endY = temp_endY;
		// The fractions are turned into pixels only when the drawable learns its size.
		pd.setShaderFactory(new ShapeDrawable.ShaderFactory() {
			@Override
			public Shader resize(int width, int height) {
				return new LinearGradient(width * startX, height * startY,
						width * endX, height * endY, e, null,
						Shader.TileMode.CLAMP);
			}
		});
		drawableCache.put(key, pd);
		return pd;
	}
}
