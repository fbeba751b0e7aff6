/*
 * Turns epoch-second timestamps into calendar fields and formatted texts in the device's default
 * time zone. Every public method goes through toCalendar or format, which multiply the seconds by
 * 1000 for the millisecond APIs. Each call builds a new Calendar or SimpleDateFormat, so calls
 * share no state and need no order.
 */
package com.ixravex.app1.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Calendar fields and date texts of server timestamps, which are epoch seconds, in the device
 * time zone.
 */
public class DateUtil {

	private static Calendar toCalendar(long seconds) {
		Calendar calendar = Calendar.getInstance();
		// The multiply is done in long arithmetic, so large second counts convert without int
		// overflow.
		calendar.setTimeInMillis(seconds * 1000L);
		return calendar;
	}

	private static String format(String pattern, long seconds) {
		return new SimpleDateFormat(pattern).format(new Date(seconds * 1000L));
	}

	public static int getYear(long seconds) {
		return toCalendar(seconds).get(Calendar.YEAR);
	}

	/**
	 * 1-based month.
	 */
	public static int getMonthOfYear(long seconds) {
		// Calendar.MONTH counts from 0, so January gives 0 + 1 = 1 and December gives 11 + 1 = 12.
		return toCalendar(seconds).get(Calendar.MONTH) + 1;
	}

	public static int getDayOfMonth(long seconds) {
		return toCalendar(seconds).get(Calendar.DAY_OF_MONTH);
	}

	/**
	 * 0 is Sunday, 6 is Saturday.
	 */
	public static int getWeekIndex(long seconds) {
		// Calendar.SUNDAY is 1 and Calendar.SATURDAY is 7, so subtracting 1 maps them to 0 and 6.
		return toCalendar(seconds).get(Calendar.DAY_OF_WEEK) - 1;
	}

	public static boolean isWeekend(long seconds) {
		int day = toCalendar(seconds).get(Calendar.DAY_OF_WEEK);
		return day == Calendar.SATURDAY || day == Calendar.SUNDAY;
	}

	/**
	 * e.g. "2015-06-01 18:30".
	 */
	public static String formatDateMinute(long seconds) {
		return format("yyyy-MM-dd HH:mm", seconds);
	}

	/**
	 * e.g. "2015.06.01".
	 */
	public static String formatDateDotted(long seconds) {
		return format("yyyy.MM.dd", seconds);
	}

	/**
	 * e.g. "18:30".
	 */
	public static String formatTime(long seconds) {
		return format("HH:mm", seconds);
	}

	/**
	 * e.g. "2015-06-01".
	 */
	public static String formatDate(long seconds) {
		return format("yyyy-MM-dd", seconds);
	}
}
