package com.ixravex.app1.util;

public class CalendarUtils {

	private static final int[] DAYS_BEFORE_MONTH = { 0, 31, 59, 90, 120, 151,
			181, 212, 243, 273, 304, 334 };

	/**
	 * 1-based day of the Gregorian year; month is 1-based. 2001-01-01 gives 1, 2000-03-01 gives 61.
	 */
	public static int getDayOfYear(int y, int m, int d) {
		int days = DAYS_BEFORE_MONTH[m - 1] + d;
		boolean leap = (y % 4 == 0 && y % 100 != 0) || y % 400 == 0;
		if (leap && m > 2) {
			days++;
		}
		return days;
	}
}
