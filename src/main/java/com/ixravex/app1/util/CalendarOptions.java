package com.ixravex.app1.util;

import android.icu.util.ChineseCalendar;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Label tables for the solar and lunar date wheels. Year lists start at 1902, which is item 0.
 */
public class CalendarOptions {

	private static final int FIRST_YEAR = 1902;
	private static final int LAST_YEAR = 2049;

	private static final String[] STEMS = { "甲", "乙", "丙", "丁", "戊", "己", "庚",
			"辛", "壬", "癸" };
	private static final String[] BRANCHES = { "子", "丑", "寅", "卯", "辰", "巳",
			"午", "未", "申", "酉", "戌", "亥" };
	private static final String[] ZODIAC = { "鼠", "牛", "虎", "兔", "龙", "蛇", "马",
			"羊", "猴", "鸡", "狗", "猪" };
	private static final String[] LUNAR_MONTHS = { "正月", "二月", "三月", "四月",
			"五月", "六月", "七月", "八月", "九月", "十月", "冬月", "腊月" };
	private static final String[] DAY_TENS = { "初", "十", "廿", "三" };
	private static final String[] DAY_UNITS = { "一", "二", "三", "四", "五", "六",
			"七", "八", "九", "十" };

	/**
	 * "1902年" … "2049年".
	 */
	public static String[] getYearOptions() {
		String[] years = new String[LAST_YEAR - FIRST_YEAR + 1];
		for (int i = 0; i < years.length; i++) {
			years[i] = (FIRST_YEAR + i) + "年";
		}
		return years;
	}

	/**
	 * "1月" … "12月".
	 */
	public static String[] getMonthOptions() {
		String[] months = new String[12];
		for (int i = 0; i < 12; i++) {
			months[i] = (i + 1) + "月";
		}
		return months;
	}

	/**
	 * Lunar years from 1902 with their stem-branch name and animal, e.g. "1902 壬寅(虎)".
	 */
	public static String[] getZodiacYearOptions() {
		String[] years = new String[LAST_YEAR - FIRST_YEAR + 1];
		for (int i = 0; i < years.length; i++) {
			int year = FIRST_YEAR + i;
			// 1984 is 甲子, the first year of a cycle.
			int cycle = ((year - 1984) % 60 + 60) % 60;
			years[i] = year + " " + STEMS[cycle % 10] + BRANCHES[cycle % 12] + "("
					+ ZODIAC[cycle % 12] + ")";
		}
		return years;
	}

	/**
	 * The twelve lunar month names of a common year, "正月" … "腊月" (DateWheelView's lunar month
	 * wheel).
	 */
	public static String[] getStemNames() {
		return LUNAR_MONTHS.clone();
	}

	/**
	 * The thirty lunar day names, "初一" … "三十" (DateWheelView's lunar day wheel).
	 */
	public static String[] getBranchNames() {
		String[] days = new String[30];
		for (int i = 0; i < 30; i++) {
			int day = i + 1;
			if (day == 10) {
				days[i] = "初十";
			} else if (day == 20) {
				days[i] = "二十";
			} else if (day == 30) {
				days[i] = "三十";
			} else {
				days[i] = DAY_TENS[day / 10] + DAY_UNITS[day % 10 - 1];
			}
		}
		return days;
	}

	/**
	 * Lunar months of the lunar year that begins in the given solar year, a leap month included
	 * after its namesake ("闰四月").
	 */
	public static String[] getMonthOptionsForYear(int year) {
		ChineseCalendar calendar = new ChineseCalendar();
		calendar.clear();
		// The Chinese extended year counts from 2637 BC.
		int extendedYear = year + 2637;
		calendar.set(ChineseCalendar.EXTENDED_YEAR, extendedYear);
		calendar.set(Calendar.MONTH, 0);
		calendar.set(ChineseCalendar.IS_LEAP_MONTH, 0);
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		ArrayList<String> months = new ArrayList<String>();
		while (calendar.get(ChineseCalendar.EXTENDED_YEAR) == extendedYear) {
			String name = LUNAR_MONTHS[calendar.get(Calendar.MONTH)];
			if (calendar.get(ChineseCalendar.IS_LEAP_MONTH) == 1) {
				name = "闰" + name;
			}
			months.add(name);
			calendar.add(Calendar.MONTH, 1);
		}
		return months.toArray(new String[months.size()]);
	}

	/**
	 * "1日" … days + "日", for a month of the given number of days.
	 */
	public static String[] getDayOptions(int days) {
		String[] options = new String[days];
		for (int i = 0; i < days; i++) {
			options[i] = (i + 1) + "日";
		}
		return options;
	}
}
