package com.zalvinor.util.handtrip;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * One day's converted total of a trip. The day is kept as the "yyyy-MM-dd" string from getDailyTotals.
 */
public class DailyTotal {
    private String day;
    private float total;

    /**
     * The day in the locale's medium date format, the form the search's "day" filter parses.
     */
    public String getDay() {
        Date date = getDate();
        return date == null ? day : DateFormat.getDateInstance(DateFormat.MEDIUM).format(date);
    }

    public void setDay(String day) {
        this.day = day;
    }

    public float getTotal() {
        return total;
    }

    public void setTotal(float total) {
        this.total = total;
    }

    /**
     * The day as a Date, or null when it cannot be parsed.
     */
    public Date getDate() {
        try {
            return new SimpleDateFormat("yyyy-MM-dd").parse(day);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
