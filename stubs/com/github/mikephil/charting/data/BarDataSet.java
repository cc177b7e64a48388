// Stand-in for the charting library: the bars of a bar chart with their colours.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.List;

public class BarDataSet {
    private final List<BarEntry> entries;
    private int[] colors;

    /** label: not drawn by this stand-in. */
    public BarDataSet(List<BarEntry> entries, String label) {
        this.entries = entries;
    }

    /** The largest value (0 with no entries). */
    public float getYMax() {
        float max = 0;
        for (int i = 0; i < entries.size(); i++) {
            if (i == 0 || entries.get(i).getVal() > max) max = entries.get(i).getVal();
        }
        return max;
    }

    public void setColors(int[] colors) {
        this.colors = colors;
    }

    public List<BarEntry> getEntries() {
        return entries;
    }

    public int getColor(int index) {
        return colors == null || colors.length == 0 ? Color.GRAY : colors[index % colors.length];
    }
}
