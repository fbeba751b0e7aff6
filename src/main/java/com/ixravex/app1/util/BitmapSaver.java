package com.ixravex.app1.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Decoding and saving of photos.
 */
public class BitmapSaver {

	// Longest side of a photo saved for upload.
	private static final int MAX_SIDE = 1280;

	/**
	 * Decodes the file at a power-of-two sample so that both sides stay at or above reqW x reqH
	 * where the image allows; null when the file cannot be decoded.
	 */
	public static Bitmap decodeSampled(String path, int reqW, int reqH) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		while (options.outWidth / (sample * 2) >= reqW
				&& options.outHeight / (sample * 2) >= reqH) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * Writes a reduced JPEG copy of the source image (longest side about MAX_SIDE) to targetPath
	 * and returns targetPath, or "" when the source cannot be read or the copy not written. Runs
	 * on the caller's thread.
	 */
	public static String save(String sourcePath, String targetPath) {
		Bitmap bitmap = decodeSampled(sourcePath, MAX_SIDE / 2, MAX_SIDE / 2);
		if (bitmap == null) {
			return "";
		}
		int longest = Math.max(bitmap.getWidth(), bitmap.getHeight());
		if (longest > MAX_SIDE) {
			float scale = MAX_SIDE / (float) longest;
			Bitmap scaled = Bitmap.createScaledBitmap(bitmap,
					Math.round(bitmap.getWidth() * scale),
					Math.round(bitmap.getHeight() * scale), true);
			if (scaled != bitmap) {
				bitmap.recycle();
			}
			bitmap = scaled;
		}
		FileOutputStream out = null;
		try {
			File target = new File(targetPath);
			if (target.getParentFile() != null) {
				target.getParentFile().mkdirs();
			}
			out = new FileOutputStream(target);
			if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out)) {
				return "";
			}
			return targetPath;
		} catch (IOException e) {
			return "";
		} finally {
			bitmap.recycle();
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * Writes the bitmap as PNG to path.
	 */
	public static void saveBitmap(Bitmap bitmap, String path) throws IOException {
		FileOutputStream out = new FileOutputStream(path);
		try {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
		} finally {
			out.close();
		}
	}
}
