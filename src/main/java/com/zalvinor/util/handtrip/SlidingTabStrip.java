/*
 * Draws the decorations of a tab row behind its child tab views: a sliding underline under the
 * selected tab, a bottom border, and short vertical dividers between neighbouring tabs. The owning
 * layout reports scroll progress through setIndicatorPosition. Each setter stores its state and
 * calls invalidate, so onDraw repaints from that state. Colors come from a supplied TabColorizer
 * when one is set; otherwise they come from the built-in SimpleTabColorizer, whose arrays the
 * color setters fill.
 */
package com.zalvinor.util.handtrip;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

class SlidingTabStrip extends LinearLayout {

    private final int borderColor;
    private final Paint borderPaint;

    private final float dividerHeightRatio;
    private final int indicatorHeight;
    private final int borderHeight;
    private final Paint dividerPaint;
    private final Paint indicatorPaint;
    private final SimpleTabColorizer defaultColorizer;

    private SlidingTabLayout.TabColorizer tabColorizer;

    private int selectedPosition;
    private float positionOffset;

    SlidingTabStrip(Context context) {
        this(context, null);
    }

    SlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A ViewGroup such as LinearLayout skips onDraw by default, so without this the indicator
        // and dividers would never be painted.
        setWillNotDraw(false);

        final float density = getResources().getDisplayMetrics().density;

        TypedValue outValue = new TypedValue();
        // Resolves the theme's foreground color. Only its RGB channels are reused, with a new
        // alpha, for the border and divider defaults.
        context.getTheme().resolveAttribute(android.R.attr.colorForeground, outValue, true);
        final int themeForegroundColor = outValue.data;
        final int defaultBorderColor = withAlpha(themeForegroundColor, (byte) 0x26);

        defaultColorizer = new SimpleTabColorizer();
        defaultColorizer.setIndicatorColors(0xFF33b5e5);
        defaultColorizer.setDividerColors(withAlpha(themeForegroundColor, (byte) 0x20));

        borderColor = defaultBorderColor;
        borderHeight = (int) (0 * density);
        borderPaint = new Paint();
        borderPaint.setColor(borderColor);

        indicatorHeight = (int) (4 * density);
        indicatorPaint = new Paint();

        dividerHeightRatio = 0.5f;
        dividerPaint = new Paint();
        dividerPaint.setStrokeWidth((int) (1 * density));
    }

    /**
     * Keeps the red, green and blue channels of color and replaces only the alpha channel.
     */
    private static int withAlpha(int color, byte alpha) {
        return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
    }

    /**
     * Mixes each channel by weight: ratio goes to color1 and the rest to color2. For example, with
     * ratio 0.25 and red channels 200 and 0, the result is 200*0.25 + 0*0.75 = 50. The result is
     * always fully opaque because Color.rgb is used.
     */
    private static int blendColors(int color1, int color2, float ratio) {
        final float inverseRatio = 1f - ratio;
        float r = (Color.red(color1) * ratio) + (Color.red(color2) * inverseRatio);
        float g = (Color.green(color1) * ratio) + (Color.green(color2) * inverseRatio);
        float b = (Color.blue(color1) * ratio) + (Color.blue(color2) * inverseRatio);
        return Color.rgb((int) r, (int) g, (int) b);
    }

    /**
     * position is the index of the tab on the left. positionOffset is the fraction, from 0 to 1,
     * scrolled toward the next tab; onDraw uses both to place and tint the indicator.
     */
    void setIndicatorPosition(int position, float positionOffset) {
        this.selectedPosition = position;
        this.positionOffset = positionOffset;
        invalidate();
    }

    void setTabColorizer(SlidingTabLayout.TabColorizer color) {
        tabColorizer = color;
        invalidate();
    }

    /**
     * Clearing any custom colorizer makes onDraw fall back to the default colorizer, so the colors
     * passed here take effect at once.
     */
    void setIndicatorColors(int... colors) {
        tabColorizer = null;
        defaultColorizer.setIndicatorColors(colors);
        invalidate();
    }

    void setDividerColors(int... colors) {
        tabColorizer = null;
        defaultColorizer.setDividerColors(colors);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        final int height = getHeight();
        final int childCount = getChildCount();
        // The ratio is clamped to 0..1 before it scales the view height. With 0.5 and a height of
        // 48 px, each divider is 24 px tall.
        final int dividerHeightPx = (int) (Math.min(Math.max(0f, dividerHeightRatio), 1f) * height);
        final SlidingTabLayout.TabColorizer tabColorizer = this.tabColorizer != null ? this.tabColorizer : defaultColorizer;

        if (childCount > 0) {
            // selectedPosition must be a valid child index here, because getChildAt is
            // dereferenced without a check.
            View selectedTitle = getChildAt(selectedPosition);
            int left = selectedTitle.getLeft();
            int right = selectedTitle.getRight();
            int color = tabColorizer.getIndicatorColor(selectedPosition);

            // While the user drags toward a next tab that exists, both edges slide linearly. For
            // example, with offset 0.25, a current tab at 0..100 and a next tab at 100..220, the
            // indicator spans 25..130.
            if (positionOffset > 0f && selectedPosition < (getChildCount() - 1)) {
                int nextColor = tabColorizer.getIndicatorColor(selectedPosition + 1);
                if (color != nextColor) {
                    // The next tab's color gets weight positionOffset, so the tint shifts toward
                    // it as the drag progresses. The blend is skipped when both colors are equal.
                    color = blendColors(nextColor, color, positionOffset);
                }

                View nextTitle = getChildAt(selectedPosition + 1);
                left = (int) (positionOffset * nextTitle.getLeft() + (1.0f - positionOffset) * left);
                right = (int) (positionOffset * nextTitle.getRight() + (1.0f - positionOffset) * right);
            }

            indicatorPaint.setColor(color);

            canvas.drawRect(left, height - indicatorHeight, right, height, indicatorPaint);
        }

        canvas.drawRect(0, height - borderHeight, getWidth(), height, borderPaint);

        // Centers the dividers vertically.
        int separatorTop = (height - dividerHeightPx) / 2;
        // The last child gets no divider, so only the gaps between tabs are marked.
        for (int i = 0; i < childCount - 1; i++) {
            View child = getChildAt(i);
            dividerPaint.setColor(tabColorizer.getDividerColor(i));
            canvas.drawLine(child.getRight(), separatorTop, child.getRight(), separatorTop + dividerHeightPx, dividerPaint);
        }
    }

    private static class SimpleTabColorizer implements SlidingTabLayout.TabColorizer {
        private int[] indicatorColors;
        private int[] dividerColors;

        @Override
        public final int getIndicatorColor(int position) {
            // Positions wrap around the array. With 3 colors, position 4 uses index 1. There is
            // one shared color when a single value was set.
            return indicatorColors[position % indicatorColors.length];
        }

        void setIndicatorColors(int... colors) {
            indicatorColors = colors;
        }

        @Override
        public final int getDividerColor(int position) {
            return dividerColors[position % dividerColors.length];
        }

        void setDividerColors(int... colors) {
            dividerColors = colors;
        }
    }

}
