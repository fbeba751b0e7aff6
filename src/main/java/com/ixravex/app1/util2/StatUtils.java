/*
 * Two helpers: a local-time timestamp string, and GZIP compression of a string's UTF-8 bytes into
 * a byte array.
 */
package com.ixravex.app1.util2;

import android.annotation.SuppressLint;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.zip.GZIPOutputStream;

@SuppressLint("SimpleDateFormat")
public class StatUtils {
	/**
	 * 获取时间字符串yyyy-MM-dd HH:mm:ss
	 */
	public static String getCurrentTime() {
		Date now = new Date();
		// A fresh formatter per call means no SimpleDateFormat state is shared between threads.
		// The output uses the default time zone.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return formatter.format(now);
	}

	public static byte[] compressGzip(String result) throws IOException {
		GZIPOutputStream gos = null;

		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		try {

			gos = new GZIPOutputStream(baos);
			// A write failure propagates as an IOException after the finally block has closed the
			// stream.
			gos.write(result.getBytes("UTF-8"));

		} finally {

			// Closing the GZIP stream writes its trailer, so the bytes are read only after the
			// close. A failure while closing is ignored.
			if (gos != null) {
				try {
					gos.close();
				} catch (IOException e) {
				}
			}

		}

		return baos.toByteArray();

	}
}
