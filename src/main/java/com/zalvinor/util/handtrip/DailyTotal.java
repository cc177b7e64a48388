package com.zalvinor.util.handtrip;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * One day's converted total of a trip. The day is the "yyyy-MM-dd" string from getDailyTotals.
 */
public class DailyTotal {
    private String day;
    private float total;

    public String getDay() {
        return day;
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
