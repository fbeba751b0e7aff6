/*
 * Holds a year, a 1-based month and a day, and derives the weekday from a leap-year count plus the
 * day of the year.
 */
package com.ixravex.app1.util;

import java.util.Calendar;

public class SimpleDate {
	private int year;

	private int month;

	private int day;

	/**
	 * Counts Gregorian leap years before year1: for 2001, last_year 2000 gives 500 - 20 + 5 = 485.
	 */
	private static int countLeapYears(int year1) {
		int last_year = year1 - 1;
		if (year1 == 0) {
			return 0;
		} else
			return (last_year / 4) - (last_year / 100) + (last_year / 400);
	}

	public SimpleDate(int y, int m, int d) {
		this.year = y;
		this.month = m;
		this.day = d;
	}

	public static SimpleDate today() {
		return new SimpleDate(Calendar.getInstance().get(Calendar.YEAR),
				Calendar.getInstance().get(Calendar.MONTH) + 1, Calendar
						.getInstance().get(Calendar.DAY_OF_MONTH));
	}

	public void setYear(int year) {
		this.year = year;
	}

	public SimpleDate copy() {
		return new SimpleDate(year, month, day);
	}

	public int getWeekday() {
		// Each year shifts the weekday by one and each leap year by one more, reduced modulo 7.
		return (year - 1 + countLeapYears(year) + CalendarUtils.getDayOfYear(year, month,
				day)) % 7;
	}

	public void setMonth(int month) {
		this.month = month;
	}

	public void setDay(int day) {
		this.day = day;
	}

	@Override
	public Object clone() {
		return this.copy();
	}
}
