/*
 * Builds a chat-style relative time text for a timestamp, picking a bucket by the gap to now and
 * by calendar day in the device's time zone.
 */
package com.ixravex.app1.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Chat-style time texts: "刚刚", "5分钟前", "3小时前", "昨天 18:30", "06-01 18:30",
 * "2014-06-01 18:30".
 */
public class TimeFormatter {

	/**
	 * time is epoch milliseconds, or epoch seconds when below 10^12 (server messages).
	 */
	public static String formatRelative(long time) {
		// Values below 10^12 are taken as seconds, so 1433154600 becomes 1433154600000 ms, while a
		// millisecond time is already above 10^12.
		long millis = time < 1000000000000L ? time * 1000L : time;
		long now = System.currentTimeMillis();
		long diff = now - millis;
		// A time in the future is clamped to zero, so it reads as just now.
		if (diff < 0) {
			diff = 0;
		}
		if (diff < 60 * 1000L) {
			return "刚刚";
		}
		if (diff < 60 * 60 * 1000L) {
			return diff / (60 * 1000L) + "分钟前";
		}
		Calendar then = Calendar.getInstance();
		then.setTimeInMillis(millis);
		Calendar today = Calendar.getInstance();
		today.setTimeInMillis(now);
		today.set(Calendar.HOUR_OF_DAY, 0);
		today.set(Calendar.MINUTE, 0);
		today.set(Calendar.SECOND, 0);
		today.set(Calendar.MILLISECOND, 0);
		Date date = new Date(millis);
		// Earlier today but at least an hour ago; hours are floored, so 179 minutes gives 2小时前.
		if (millis >= today.getTimeInMillis()) {
			return diff / (60 * 60 * 1000L) + "小时前";
		}
		if (millis >= today.getTimeInMillis() - 24 * 60 * 60 * 1000L) {
			return "昨天 " + new SimpleDateFormat("HH:mm").format(date);
		}
		if (then.get(Calendar.YEAR) == today.get(Calendar.YEAR)) {
			return new SimpleDateFormat("MM-dd HH:mm").format(date);
		}
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(date);
	}
}
