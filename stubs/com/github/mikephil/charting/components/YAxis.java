// Stand-in for the charting library: a y axis of a bar chart (value labels at the left).
package com.github.mikephil.charting.components;

import android.graphics.Color;

import com.github.mikephil.charting.h.j;

public class YAxis {

    public enum YAxisLabelPosition {
        OUTSIDE_CHART
    }

    private boolean enabled = true;
    private int labelCount = 6;
    private j valueFormatter;
    private int textColor = Color.BLACK;

    public void a(boolean enabled) {
        this.enabled = enabled;
    }

    /** Number of value labels. */
    public void b(int count) {
        this.labelCount = count;
    }

    public void a(j formatter) {
        this.valueFormatter = formatter;
    }

    /** The plain drawing always puts the labels at the left edge. */
    public void setPosition(YAxisLabelPosition position) {
    }

    public void a(int color) {
        this.textColor = color;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public int getLabelCount() {
        return labelCount;
    }

    public j getValueFormatter() {
        return valueFormatter;
    }

    public int getTextColor() {
        return textColor;
    }
}
