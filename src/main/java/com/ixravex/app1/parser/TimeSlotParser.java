/*
 * Parses a calendar response into a PresaleCalendar holding the same CalendarDay objects in three
 * views: the ordered list, lists grouped by month number with the months in first-seen order, and
 * a map keyed by a year:month:day string. Every calendar field except label, value and price is
 * derived from the item's timestamp through DateUtil. All collections are built in one pass and
 * handed over together, so each CalendarDay instance is shared by them.
 */
package com.ixravex.app1.parser;

import com.ixravex.app1.model.PresaleCalendar;
import com.ixravex.app1.model.CalendarDay;
import com.ixravex.app1.util.DateUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 日期解析器。
 * 把日期列表拆成三层索引：线性列表、按月分组、按 dateKey 查询。
 */
public class TimeSlotParser extends Parser {
    @Override
    public Object parse(String param) throws JSONException {
        return parseTimeSlots(param);
    }

    /**
     * 解析日历日期并建立多种索引。
     */
    public PresaleCalendar parseTimeSlots(String param) throws JSONException {
        PresaleCalendar calendar = new PresaleCalendar();
        List<CalendarDay> days = new ArrayList<>();
        HashMap<String, CalendarDay> dayMap = new HashMap<>();
        HashMap<Integer, List<CalendarDay>> groupedDays = new HashMap<>();
        List<Integer> months = new ArrayList<>();

        JSONObject json = new JSONObject(param);
        calendar.setRef(json.optString("r"));

        if (json.has("items")) {
            JSONArray items = json.optJSONArray("items");
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.optJSONObject(i);
                CalendarDay day = new CalendarDay();
                day.setLabel(item.optString("label"));
                day.setValue(item.optString("value"));
                day.setPrice(item.optString("price"));
                // A missing timestamp reads as 0, and DateUtil derives year, day, month, week
                // index and weekend from that value.
                long timestamp = item.optLong("timestamp");
                day.setTimestamp(timestamp);
                int year = DateUtil.getYear(timestamp);
                day.setYear(year);
                int day_of_month = DateUtil.getDayOfMonth(timestamp);
                day.setDay(day_of_month);
                int month_of_year = DateUtil.getMonthOfYear(timestamp);
                day.setWeekIndex(DateUtil.getWeekIndex(timestamp));
                day.setMonth(month_of_year);
                // The key joins the three ints with colons and no zero padding, so lookups in
                // dayByKey must build it the same way.
                String key = year + ":" + month_of_year + ":" + day_of_month;
                day.setDateKey(key);
                day.setWeekend(DateUtil.isWeekend(timestamp));
                days.add(day);
                // Two items with the same key leave both in the list but only the later one in the
                // map.
                dayMap.put(key, day);
                // months records each month number once, when it is first seen; later days of the
                // same month are appended to its existing list.
                if (!groupedDays.containsKey(month_of_year)) {
                    months.add(month_of_year);
                    List<CalendarDay> monthDays = new ArrayList<>();
                    monthDays.add(day);
                    groupedDays.put(month_of_year, monthDays);
                } else {
                    groupedDays.get(month_of_year).add(day);
                }
            }
            // When items is absent none of the four setters runs, so the calendar carries only
            // ref.
            calendar.setMonths(months);
            calendar.setDaysByMonth(groupedDays);
            calendar.setDays(days);
            calendar.setDayByKey(dayMap);
        }
        return calendar;
    }
}
