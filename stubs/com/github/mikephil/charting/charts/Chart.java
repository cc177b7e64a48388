// Stand-in for the charting library: what PieChart and BarChart share (data, legend, tap to select).
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.Highlight;

/**
 * A tap (ACTION_UP) on an entry calls onValueSelected with it; a tap beside the entries calls
 * onNothingSelected.
 */
public abstract class Chart<D> extends View {
    private D data;
    private final Legend legend = new Legend();
    private OnChartValueSelectedListener listener;

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(D data) {
        this.data = data;
        invalidate();
    }

    public D getData() {
        return data;
    }

    public Legend getLegend() {
        return legend;
    }

    /** The plain drawing shows no description. */
    public void setDescription(String description) {
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        this.listener = listener;
    }

    protected float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    /** Handles a tap at (x, y) by calling select. */
    protected abstract void tapped(float x, float y);

    /** Reports the entry (null: nothing) to the listener. */
    protected void select(Entry entry, int dataSetIndex, int xIndex) {
        if (listener == null) return;
        if (entry == null) {
            listener.onNothingSelected();
        } else {
            listener.onValueSelected(entry, dataSetIndex, new Highlight(xIndex));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP && data != null && getWidth() > 0 && getHeight() > 0) {
            tapped(event.getX(), event.getY());
        }
        return true;
    }
}
