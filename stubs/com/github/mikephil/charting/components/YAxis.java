// Stand-in for the charting library: a y axis of a bar chart (value labels at the left).
package com.github.mikephil.charting.components;

import android.graphics.Color;

import com.github.mikephil.charting.utils.ValueFormatter;

public class YAxis {

    public enum YAxisLabelPosition {
        OUTSIDE_CHART
    }

    private boolean enabled = true;
    private int labelCount = 6;
    private ValueFormatter valueFormatter;
    private int textColor = Color.BLACK;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /** Number of value labels. */
    public void setLabelCount(int count) {
        this.labelCount = count;
    }

    public void setValueFormatter(ValueFormatter formatter) {
        this.valueFormatter = formatter;
    }

    /** The plain drawing always puts the labels at the left edge. */
    public void setPosition(YAxisLabelPosition position) {
    }

    public void setTextColor(int color) {
        this.textColor = color;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public int getLabelCount() {
        return labelCount;
    }

    public ValueFormatter getValueFormatter() {
        return valueFormatter;
    }

    public int getTextColor() {
        return textColor;
    }
}
