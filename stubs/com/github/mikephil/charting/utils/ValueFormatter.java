// Stand-in for the charting library: the value formatter for axis labels and slice values.
package com.github.mikephil.charting.utils;

public interface ValueFormatter {
    /** The text shown for a value. */
    String getFormattedValue(float value);
}
