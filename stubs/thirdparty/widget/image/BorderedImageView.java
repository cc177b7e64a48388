// Stand-in for the bordered image view library: an ImageView that draws a border of the set colour and width.
package thirdparty.widget.image;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.widget.ImageView;

public class BorderedImageView extends ImageView {
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BorderedImageView(Context context) {
        super(context);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(0);
    }

    public void setBorderColor(int color) {
        borderPaint.setColor(color);
        invalidate();
    }

    /** Border width in pixels. */
    public void setBorderWidth(int width) {
        borderPaint.setStrokeWidth(width);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = borderPaint.getStrokeWidth();
        if (width <= 0) return;
        float half = width / 2f;
        canvas.drawRect(half, half, getWidth() - half, getHeight() - half, borderPaint);
    }
}
