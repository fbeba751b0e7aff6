/*
 * A WheelView that fills itself with date labels from CalendarOptions through ArrayWheelAdapter
 * and converts between wheel positions and date numbers. Years are counted from 1902, and months
 * and days from 1. The setters subtract those bases before setCurrentItem, and the getters add
 * them back. Each load or set call replaces the adapter.
 */
package com.ixravex.app1.View;

import android.content.Context;
import android.util.AttributeSet;

import com.ixravex.app1.Adapter.ArrayWheelAdapter;
import com.ixravex.app1.util.CalendarOptions;

public class DateWheelView extends WheelView {


    public DateWheelView(Context context) {
        super(context);
    }

    public DateWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DateWheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void loadSolarYears() {
        String[] years = CalendarOptions.getYearOptions();
        ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<>(years);
        setAdapter(adapter);
    }

    public void loadSolarMonths() {
        String[] months = CalendarOptions.getMonthOptions();
        ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<>(months);
        setAdapter(adapter);
    }

    /**
     * The lunar loaders label the wheel with zodiac-year, stem and branch name arrays, and the
     * same position offsets apply to them in the getters.
     */
    public void loadLunarYears() {
        String[] years = CalendarOptions.getZodiacYearOptions();
        ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<>(years);
        setAdapter(adapter);
    }

    public void loadLunarMonths() {
        String[] months = CalendarOptions.getStemNames();
        ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<>(months);
        setAdapter(adapter);
    }

    public void loadLunarDays() {
        String[] days = CalendarOptions.getBranchNames();
        ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<>(days);
        setAdapter(adapter);
    }

    public int getCurrentDay() {
        // Day and month share the same offset, so position 0 reads as 1 and position 14 as 15 from
        // either getter.
        return 1 + getCurrentItem();
    }

    public int getCurrentMonth() {
        return 1 + getCurrentItem();
    }

    public int getCurrentYear() {
        // Position 0 reads as 1902 and position 10 as 1912.
        return 1902 + getCurrentItem();
    }

    public void setLunarDayWithDefault(int day) {
        loadLunarDays();
        // The adapter is replaced before the index is set, so the position refers to the new list;
        // day 15 selects position 14.
        setCurrentItem(day - 1);
    }

    /**
     * Takes a year, not a month: the month labels depend on the year passed.
     */
    public void setLunarMonth(int year) {
        String[] months = CalendarOptions.getMonthOptionsForYear(year);
        ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<>(months);
        setAdapter(adapter);
    }

    public void setLunarMonthWithDefault(int month) {
        loadLunarMonths();
        setCurrentItem(month - 1);
    }

    public void setLunarYearWithDefault(int year) {
        loadLunarYears();
        setCurrentItem(year - 1902);
    }

    /**
     * Also takes a year; the day labels come from getDayOptions for that year.
     */
    public void setSolarDay(int year) {
        String[] days = CalendarOptions.getDayOptions(year);
        ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<>(days);
        setAdapter(adapter);
    }

    public void setSolarMonthWithDefault(int month) {
        loadSolarMonths();
        setCurrentItem(month - 1);
    }

    public void setSolarYearWithDefault(int year) {
        loadSolarYears();
        // 1990 selects position 88; years before 1902 give a negative index.
        setCurrentItem(year - 1902);
    }

}
