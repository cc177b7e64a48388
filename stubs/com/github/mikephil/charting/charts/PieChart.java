// Stand-in for the charting library: a pie chart view drawn plainly (slices, hole, percent values, legend).
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.utils.ValueFormatter;
import com.github.mikephil.charting.utils.Highlight;

import java.util.List;

/**
 * The pie is a circle in the middle of the view, radius 0.45 * min(width, height). Slices follow
 * the entries clockwise from the rotation angle (0 = 3 o'clock), each sweeping 360 * value / total
 * degrees. A tap inside the circle selects the slice at its angle.
 */
public class PieChart extends Chart<PieData> {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int holeColor = Color.WHITE;
    private float holeRadius = 50f;
    private boolean drawHole = true;
    /**
     * Defaults to 0, so the first slice starts at 3 o'clock; MPAndroidChart defaults the rotation
     * angle to 270, starting at 12 o'clock.
     */
    private float rotationAngle;
    private boolean usePercentValues;
    private int highlighted = -1;

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHoleColor(int color) {
        this.holeColor = color;
    }

    /** Hole radius in percent of the pie radius. */
    public void setHoleRadius(float percent) {
        this.holeRadius = percent;
    }

    /** The plain drawing shows no centre text. */
    public void setDrawCenterText(boolean enabled) {
    }

    public void setDrawHoleEnabled(boolean enabled) {
        this.drawHole = enabled;
    }

    public void setRotationAngle(float angle) {
        this.rotationAngle = angle;
    }

    /** Highlights the slice of the first highlight; null or empty clears it. */
    public void highlightValues(Highlight[] highlights) {
        // Only the first highlight's slice is kept, whereas MPAndroidChart marks every slice in
        // the array.
        highlighted = highlights == null || highlights.length == 0 ? -1 : highlights[0].getXIndex();
        invalidate();
    }

    /** Shows each slice's value as percent of the total. */
    public void setUsePercentValues(boolean enabled) {
        this.usePercentValues = enabled;
    }

    /** The plain chart never rotates. */
    public void setRotationEnabled(boolean enabled) {
    }

    /** The plain drawing draws no label text in the slices. */
    public void setDrawSliceText(boolean enabled) {
    }

    /** Animation length in ms; the plain chart draws at once. */
    public void animateY(int durationMillis) {
        invalidate();
    }

    private float radius() {
        return Math.min(getWidth(), getHeight()) * 0.45f;
    }

    private float total(List<Entry> entries) {
        float total = 0;
        for (Entry entry : entries) total += entry.getVal();
        return total;
    }

    @Override
    protected void tapped(float x, float y) {
        List<Entry> entries = getData().getDataSet().getEntries();
        float total = total(entries);
        float dx = x - getWidth() / 2f;
        float dy = y - getHeight() / 2f;
        int index = -1;
        if (total > 0 && Math.sqrt(dx * dx + dy * dy) <= radius()) {
            float angle = (float) Math.toDegrees(Math.atan2(dy, dx));
            angle = ((angle - rotationAngle) % 360f + 360f) % 360f;
            float end = 0;
            for (int i = 0; i < entries.size() && index < 0; i++) {
                end += 360f * entries.get(i).getVal() / total;
                if (angle < end) index = i;
            }
        }
        highlighted = index;
        invalidate();
        select(index < 0 ? null : entries.get(index), 0, index);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        PieData data = getData();
        if (data == null) return;
        PieDataSet set = data.getDataSet();
        List<Entry> entries = set.getEntries();
        float total = total(entries);
        if (total <= 0) return;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float r = radius();
        RectF oval = new RectF(cx - r, cy - r, cx + r, cy + r);

        paint.setStyle(Paint.Style.FILL);
        float start = rotationAngle;
        for (int i = 0; i < entries.size(); i++) {
            float sweep = 360f * entries.get(i).getVal() / total;
            paint.setColor(set.getColor(i));
            canvas.drawArc(oval, start, sweep, true, paint);
            start += sweep;
        }
        if (highlighted >= 0 && highlighted < entries.size()) {
            float from = rotationAngle;
            for (int i = 0; i < highlighted; i++) from += 360f * entries.get(i).getVal() / total;
            // This stub marks the highlighted slice with a dark grey outline; MPAndroidChart
            // instead draws the selected slice shifted outward from the centre.
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(dp(2));
            paint.setColor(Color.DKGRAY);
            canvas.drawArc(oval, from, 360f * entries.get(highlighted).getVal() / total, true, paint);
            paint.setStyle(Paint.Style.FILL);
        }
        float hole = drawHole ? r * holeRadius / 100f : 0;
        if (drawHole) {
            paint.setColor(holeColor);
            canvas.drawCircle(cx, cy, hole, paint);
        }

        // values in the middle of each slice's ring
        ValueFormatter formatter = set.getValueFormatter();
        paint.setColor(set.getValueTextColor());
        paint.setTextSize(dp(10));
        paint.setTextAlign(Paint.Align.CENTER);
        float textRadius = (r + hole) / 2f;
        start = rotationAngle;
        for (int i = 0; i < entries.size(); i++) {
            float value = entries.get(i).getVal();
            float sweep = 360f * value / total;
            double middle = Math.toRadians(start + sweep / 2f);
            float shown = usePercentValues ? value / total * 100f : value;
            String text = formatter != null ? formatter.getFormattedValue(shown) : String.valueOf(shown);
            canvas.drawText(text, cx + textRadius * (float) Math.cos(middle),
                    cy + textRadius * (float) Math.sin(middle) + paint.getTextSize() / 3f, paint);
            start += sweep;
        }

        Legend legend = getLegend();
        List<String> labels = data.getXVals();
        if (legend.isEnabled() && labels != null) {
            paint.setTextSize(dp(legend.getTextSize()));
            paint.setTextAlign(Paint.Align.LEFT);
            float lineHeight = paint.getTextSize() * 1.5f;
            float widest = 0;
            for (String label : labels) widest = Math.max(widest, paint.measureText(label));
            float form = paint.getTextSize();
            float left = getWidth() - widest - form * 1.5f - dp(4);
            float top = cy - lineHeight * labels.size() / 2f;
            for (int i = 0; i < labels.size(); i++) {
                float baseline = top + lineHeight * (i + 1) - lineHeight / 3f;
                paint.setColor(set.getColor(i));
                canvas.drawCircle(left + form / 2f, baseline - form / 3f, form / 2f, paint);
                paint.setColor(legend.getTextColor());
                canvas.drawText(labels.get(i), left + form * 1.5f, baseline, paint);
            }
        }
    }
}
