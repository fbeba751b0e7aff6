package com.ixravex.app1.model;

/**
 * One day of the presale calendar. Days from the server carry their label, value (sent with the
 * order), price and time; the calendar grid also builds empty cells that only have a key, a day
 * number and the weekend flag. The key is "year:month:day" without zero padding.
 */
public class CalendarDay {

    private String label;

    private String value;

    private String price;

    private long timestamp;

    private int year;

    private int month;

    private int day;

    private int weekIndex;

    private boolean weekend;

    private String dateKey;

    private boolean available;

    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * The server's label for the day.
     */
    public String getCategory() {
        return this.label;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /**
     * The day's value, which the order sends as its time value.
     */
    public String getWeekDay() {
        return this.value;
    }

    public String getPrice() {
        return this.price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public int getYear() {
        return this.year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getMonth() {
        return this.month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getDay() {
        return this.day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    /**
     * 0 is Sunday, 6 is Saturday.
     */
    public void setWeekIndex(int weekIndex) {
        this.weekIndex = weekIndex;
    }

    /**
     * The column of the day in a week that starts on Sunday, which is the number of blank cells
     * before it when it opens a month grid.
     */
    public int getWeekOffset() {
        return this.weekIndex;
    }

    public boolean isWeekend() {
        return this.weekend;
    }

    public void setWeekend(boolean weekend) {
        this.weekend = weekend;
    }

    public void setDateKey(String dateKey) {
        this.dateKey = dateKey;
    }

    public void setKey(String key) {
        this.dateKey = key;
    }

    public String getDate() {
        return this.dateKey;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }

    /**
     * Whether the cell is marked with a dot, that is whether it is available.
     */
    public boolean hasDot() {
        return this.available;
    }
}
