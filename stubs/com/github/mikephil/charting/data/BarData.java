// Stand-in for the charting library: a bar chart's x labels, data sets and value text size.
package com.github.mikephil.charting.data;

import java.util.List;

public class BarData {
    private final List<String> xVals;
    private final List<BarDataSet> dataSets;
    private float valueTextSize = 10f;

    public BarData(List<String> xVals, List<BarDataSet> dataSets) {
        this.xVals = xVals;
        this.dataSets = dataSets;
    }

    /** Size (dp) of the value text drawn above the bars. */
    public void setValueTextSize(float size) {
        this.valueTextSize = size;
    }

    public List<String> getXVals() {
        return xVals;
    }

    public List<BarDataSet> getDataSets() {
        return dataSets;
    }

    public float getValueTextSize() {
        return valueTextSize;
    }
}
