// Stand-in for the charting library: the legend (drawn by PieChart as a column of circles and labels at the right).
package com.github.mikephil.charting.components;

import android.graphics.Color;

public class Legend {

    public enum LegendForm {
        CIRCLE
    }

    public enum LegendPosition {
        RIGHT_OF_CHART_CENTER
    }

    private boolean enabled = true;
    private float textSize = 10f;
    private int textColor = Color.BLACK;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /** Text size in dp. */
    public void setTextSize(float size) {
        this.textSize = size;
    }

    public void setTextColor(int color) {
        this.textColor = color;
    }

    /** Size of the legend forms; the plain drawing uses its own. */
    public void setFormSize(float size) {
    }

    /** Space between entries side by side; the plain drawing uses its own spacing. */
    public void setXEntrySpace(float space) {
    }

    /** Space between entries one above the other; the plain drawing uses its own spacing. */
    public void setYEntrySpace(float space) {
    }

    /** Space between a form and its label; the plain drawing uses its own spacing. */
    public void setFormToTextSpace(float space) {
    }

    /** The plain drawing always uses circles. */
    public void setForm(LegendForm form) {
    }

    /** The plain drawing always puts the legend at the right, vertically centred. */
    public void setPosition(LegendPosition position) {
    }

    public boolean isEnabled() {
        return enabled;
    }

    public float getTextSize() {
        return textSize;
    }

    public int getTextColor() {
        return textColor;
    }
}
