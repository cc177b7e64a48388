// Stand-in for the charting library: which entry is highlighted (selected).
package com.github.mikephil.charting.utils;

public class Highlight {
    private final int xIndex;

    public Highlight(int xIndex) {
        this.xIndex = xIndex;
    }

    public int getXIndex() {
        return xIndex;
    }
}
