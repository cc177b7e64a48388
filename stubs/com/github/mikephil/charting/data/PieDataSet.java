// Stand-in for the charting library: the slices of a pie chart with their colours and value style.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.utils.ValueFormatter;

import java.util.List;

public class PieDataSet {
    private final List<Entry> entries;
    private List<Integer> colors;
    private int valueTextColor = Color.BLACK;
    private ValueFormatter valueFormatter;

    /** label: not drawn by this stand-in. */
    public PieDataSet(List<Entry> entries, String label) {
        this.entries = entries;
    }

    /** Space between slices; the plain drawing has no use for it. */
    public void setSliceSpace(float space) {
    }

    /** Colour of the value text drawn in the slices. */
    public void setValueTextColor(int color) {
        this.valueTextColor = color;
    }

    public void setValueFormatter(ValueFormatter formatter) {
        this.valueFormatter = formatter;
    }

    public void setColors(List<Integer> colors) {
        this.colors = colors;
    }

    public List<Entry> getEntries() {
        return entries;
    }

    public int getColor(int index) {
        return colors == null || colors.isEmpty() ? Color.GRAY : colors.get(index % colors.size());
    }

    public int getValueTextColor() {
        return valueTextColor;
    }

    public ValueFormatter getValueFormatter() {
        return valueFormatter;
    }
}
