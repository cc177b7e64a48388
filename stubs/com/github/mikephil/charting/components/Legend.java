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

    public void a(boolean enabled) {
        this.enabled = enabled;
    }

    /** Text size in dp. */
    public void a(float size) {
        this.textSize = size;
    }

    public void a(int color) {
        this.textColor = color;
    }

    /** A spacing setting; the plain drawing uses its own spacing. */
    public void b(float value) {
    }

    /** A spacing setting; the plain drawing uses its own spacing. */
    public void c(float value) {
    }

    /** A spacing setting; the plain drawing uses its own spacing. */
    public void d(float value) {
    }

    /** A spacing setting; the plain drawing uses its own spacing. */
    public void e(float value) {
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
