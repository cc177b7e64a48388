// Stand-in for the charting library: the value formatter for axis labels and slice values.
package com.github.mikephil.charting.h;

public interface j {
    /** The text shown for a value. */
    String a(float value);
}
