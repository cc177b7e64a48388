package com.zalvinor.util.handtrip;

import java.text.DecimalFormat;

/**
 * Axis labels as whole numbers with grouping separators, followed by the unit suffix.
 */
public class AxisSymbolFormatter implements com.github.mikephil.charting.h.j {
    private String unitSuffix;
    private DecimalFormat decimalFormat = new DecimalFormat("###,###,###,##0");

    public AxisSymbolFormatter(String unit) {
        this.unitSuffix = unit;
    }

    @Override
    public String a(float f) {
        return this.decimalFormat.format(f) + unitSuffix;
    }
}
