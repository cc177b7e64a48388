/*
 * Formats a chart axis value as a whole number with comma grouping, then appends the unit given at
 * construction. For example, 1234.6 with " km" gives "1,235 km".
 */
package com.zalvinor.util.handtrip;

import com.github.mikephil.charting.utils.ValueFormatter;

import java.text.DecimalFormat;

public class AxisSymbolFormatter implements ValueFormatter {
    private String unitSuffix;
    private DecimalFormat decimalFormat = new DecimalFormat("###,###,###,##0");

    public AxisSymbolFormatter(String unit) {
        this.unitSuffix = unit;
    }

    @Override
    public String getFormattedValue(float value) {
        return this.decimalFormat.format(value) + unitSuffix;
    }
}
