package com.ixravex.app1.model;

import com.ixravex.app1.parser.ParseResult;

import java.util.HashMap;
import java.util.List;

/**
 * The presale calendar: all days, the days by "year:month:day" key, the days by month and the
 * months in order. The ref tag is the default date sent with the order.
 */
public class PresaleCalendar implements ParseResult {

    private String ref;

    private List<Integer> months;

    private HashMap<Integer, List<CalendarDay>> daysByMonth;

    private List<CalendarDay> days;

    private HashMap<String, CalendarDay> dayByKey;

    public void setRef(String ref) {
        this.ref = ref;
    }

    public String getDefaultDate() {
        return this.ref;
    }

    public List<Integer> getMonths() {
        return this.months;
    }

    public void setMonths(List<Integer> months) {
        this.months = months;
    }

    public HashMap<Integer, List<CalendarDay>> getDaysByMonth() {
        return this.daysByMonth;
    }

    public void setDaysByMonth(HashMap<Integer, List<CalendarDay>> daysByMonth) {
        this.daysByMonth = daysByMonth;
    }

    public void setDays(List<CalendarDay> days) {
        this.days = days;
    }

    public HashMap<String, CalendarDay> getDayByKey() {
        return this.dayByKey;
    }

    public void setDayByKey(HashMap<String, CalendarDay> dayByKey) {
        this.dayByKey = dayByKey;
    }
}
