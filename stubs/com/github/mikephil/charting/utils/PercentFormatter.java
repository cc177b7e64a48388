// Stand-in for the charting library: formats a percentage value as "12.5 %".
package com.github.mikephil.charting.utils;

import com.github.mikephil.charting.h.j;

import java.text.DecimalFormat;

public class PercentFormatter implements j {
    private final DecimalFormat format = new DecimalFormat("###,###,##0.0");

    @Override
    public String a(float value) {
        return format.format(value) + " %";
    }
}
