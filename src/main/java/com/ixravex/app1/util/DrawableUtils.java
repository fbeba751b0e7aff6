/*
 * Builds solid-color silhouettes of bitmap resources. The source bitmap's alpha channel is drawn
 * with a paint in the tint color, so each pixel keeps its transparency but takes that color. Every
 * method falls back to the application context when given a null Context.
 */
package com.ixravex.app1.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.ixravex.app1.Activity.MyApplication;
import com.ixravex.app1.R;

/**
 * 等 Drawable 相关的工具方法
 */
public class DrawableUtils {

	public static int getDefaultColor(Context context) {
		if (context == null) {
			context = MyApplication.getInstance().getApplicationContext();
		}
		Resources res = context.getResources();
		// Every call returns the R.color.red resource value.
		return res.getColor(R.color.red);
	}

	public static Drawable createTintedDrawable(Context context, int resId, int tintColor) {
		if (context == null) {
			context = MyApplication.getInstance().getApplicationContext();
		}
		// Receives a null bitmap whenever createTintedBitmap fails.
		return new BitmapDrawable(context.getResources(), createTintedBitmap(context, resId,
				tintColor));
	}

	public static Bitmap createTintedBitmap(Context context, int resId, int tintColor) {
		if (context == null) {
			context = MyApplication.getInstance().getApplicationContext();
		}
		try {
			Resources res = context.getResources();
			// Resources that are not bitmap drawables fail this cast, and the catch below then
			// returns null.
			BitmapDrawable mDrawable = (BitmapDrawable) res.getDrawable(resId);

			Bitmap srcBitmap = mDrawable.getBitmap();
			Bitmap bitmap = Bitmap.createBitmap(mDrawable.getIntrinsicWidth(), mDrawable.getIntrinsicHeight(),
					Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			Paint mPaint = new Paint();
			mPaint.setColor(tintColor);
			// extractAlpha gives an alpha-only bitmap, and drawing one with a Paint fills it with
			// the paint's color.
			canvas.drawBitmap(srcBitmap.extractAlpha(), 0, 0, mPaint);
			return bitmap;
		} catch (Exception e) {
		}
		return null;
	}
}
