// Stand-in for the charting library: a bar chart view drawn plainly (bars, values, x labels, left axis labels).
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.utils.ValueFormatter;

import java.text.DecimalFormat;
import java.util.List;

/**
 * The view's width is split into one equal slot per x index (entry position); the data sets'
 * bars stand side by side in the middle 70% of a slot. A tap anywhere in slot i selects entry i
 * (of the data set under the tap).
 */
public class BarChart extends Chart<BarData> {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private boolean drawValueAboveBar = true;
    private int maxVisibleValueCount = 100;

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawValueAboveBar(boolean enabled) {
        this.drawValueAboveBar = enabled;
    }

    /** Values are drawn only while there are at most this many bars. */
    public void setMaxVisibleValueCount(int count) {
        this.maxVisibleValueCount = count;
    }

    /** The plain chart never zooms. */
    public void setPinchZoom(boolean enabled) {
    }

    /** The plain chart never zooms. */
    public void setDoubleTapToZoomEnabled(boolean enabled) {
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    /** The plain drawing has no right axis labels. */
    public YAxis getAxisRight() {
        return axisRight;
    }

    private int slotCount(List<BarDataSet> sets) {
        int count = 0;
        for (BarDataSet set : sets) count = Math.max(count, set.getEntries().size());
        return count;
    }

    @Override
    protected void tapped(float x, float y) {
        List<BarDataSet> sets = getData().getDataSets();
        int count = slotCount(sets);
        if (count == 0 || sets.isEmpty() || x < 0 || x > getWidth()) {
            select(null, 0, -1);
            return;
        }
        float slot = getWidth() / (float) count;
        int index = Math.min((int) (x / slot), count - 1);
        float barWidth = slot * 0.7f / sets.size();
        int setIndex = (int) ((x - index * slot - slot * 0.15f) / barWidth);
        setIndex = Math.max(0, Math.min(setIndex, sets.size() - 1));
        List<BarEntry> entries = sets.get(setIndex).getEntries();
        select(index < entries.size() ? entries.get(index) : null, setIndex, index);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        BarData data = getData();
        if (data == null) return;
        List<BarDataSet> sets = data.getDataSets();
        int count = slotCount(sets);
        if (count == 0) return;

        float max = 0;
        for (BarDataSet set : sets) max = Math.max(max, set.getYMax());
        if (max <= 0) max = 1;
        float xTextSize = dp(xAxis.getTextSize());
        float valueTextSize = dp(data.getValueTextSize());
        float bottom = getHeight() - xTextSize * 1.5f;
        float top = valueTextSize * 1.5f;
        float slot = getWidth() / (float) count;
        float barWidth = slot * 0.7f / sets.size();
        // Here setDrawValueAboveBar(false) hides the values entirely; in MPAndroidChart it only
        // moves them inside the bars, while whether values show is decided elsewhere.
        boolean drawValues = drawValueAboveBar && count <= maxVisibleValueCount;
        DecimalFormat valueFormat = new DecimalFormat("###,###,##0.##");

        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(valueTextSize);
        for (int s = 0; s < sets.size(); s++) {
            BarDataSet set = sets.get(s);
            List<BarEntry> entries = set.getEntries();
            for (int i = 0; i < entries.size(); i++) {
                float value = entries.get(i).getVal();
                float left = i * slot + slot * 0.15f + s * barWidth;
                float barTop = bottom - (bottom - top) * value / max;
                paint.setColor(set.getColor(i));
                canvas.drawRect(left, barTop, left + barWidth, bottom, paint);
                if (drawValues) {
                    canvas.drawText(valueFormat.format(value), left + barWidth / 2f, barTop - valueTextSize / 3f, paint);
                }
            }
        }

        List<String> labels = data.getXVals();
        paint.setColor(xAxis.getTextColor());
        paint.setTextSize(xTextSize);
        for (int i = 0; labels != null && i < labels.size() && i < count; i++) {
            canvas.drawText(labels.get(i), (i + 0.5f) * slot, getHeight() - xTextSize * 0.4f, paint);
        }

        int labelCount = axisLeft.getLabelCount();
        if (axisLeft.isEnabled() && labelCount > 1) {
            ValueFormatter formatter = axisLeft.getValueFormatter();
            paint.setColor(axisLeft.getTextColor());
            paint.setTextSize(dp(10));
            paint.setTextAlign(Paint.Align.LEFT);
            for (int k = 0; k < labelCount; k++) {
                // Labels sit at even steps from 0 to the tallest bar, for example 0, 50 and 100
                // for a tallest bar of 100 with three labels; MPAndroidChart rounds the axis range
                // and its steps to round numbers instead.
                float value = max * k / (labelCount - 1);
                float y = bottom - (bottom - top) * k / (labelCount - 1);
                String text = formatter != null ? formatter.getFormattedValue(value) : valueFormat.format(value);
                canvas.drawText(text, dp(2), y, paint);
            }
        }
    }
}
