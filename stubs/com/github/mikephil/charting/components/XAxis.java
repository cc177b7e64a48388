// Stand-in for the charting library: the x axis of a bar chart (labels under the bars).
package com.github.mikephil.charting.components;

import android.graphics.Color;

public class XAxis {

    public enum XAxisPosition {
        BOTTOM
    }

    private int textColor = Color.BLACK;
    private float textSize = 10f;

    /** The plain drawing always puts the labels at the bottom. */
    public void setPosition(XAxisPosition position) {
    }

    public void setTextColor(int color) {
        this.textColor = color;
    }

    /** Text size in dp. */
    public void setTextSize(float size) {
        this.textSize = size;
    }

    public int getTextColor() {
        return textColor;
    }

    public float getTextSize() {
        return textSize;
    }
}
