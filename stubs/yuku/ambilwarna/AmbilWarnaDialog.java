// Stand-in for AmbilWarna: a colour picker dialog (hue, saturation and brightness bars with a swatch, OK/Cancel).
package yuku.ambilwarna;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;

/**
 * The dialog's view is a vertical LinearLayout: child 0 the colour swatch, then SeekBars for hue
 * (0-360), saturation (0-100) and brightness (0-100), starting at the given colour. OK calls
 * onOk(dialog, colour) with the colour shown (the given colour if no bar moved, else an opaque one);
 * Cancel and back call onCancel(dialog).
 */
public class AmbilWarnaDialog {

    public interface OnAmbilWarnaListener {
        void onCancel(AmbilWarnaDialog dialog);

        void onOk(AmbilWarnaDialog dialog, int color);
    }

    private final AlertDialog dialog;
    private final float[] hsv = new float[3];
    private int picked;

    /** supportsAlpha: callers pass false; there is no alpha bar. */
    public AmbilWarnaDialog(Context context, int color, boolean supportsAlpha, final OnAmbilWarnaListener listener) {
        picked = color;
        Color.colorToHSV(color, hsv);

        final View swatch = new View(context);
        swatch.setBackgroundColor(color);
        int swatchHeight = (int) (48 * context.getResources().getDisplayMetrics().density);
        swatch.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, swatchHeight));

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(swatch);
        final float[] scale = {1f, 100f, 100f};
        final int[] max = {360, 100, 100};
        for (int i = 0; i < 3; i++) {
            final int component = i;
            SeekBar bar = new SeekBar(context);
            bar.setMax(max[i]);
            bar.setProgress(Math.round(hsv[i] * scale[i]));
            bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    hsv[component] = Math.min(progress / scale[component], component == 0 ? 359.99f : 1f);
                    picked = Color.HSVToColor(hsv);
                    swatch.setBackgroundColor(picked);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
            layout.addView(bar);
        }

        dialog = new AlertDialog.Builder(context)
                .setView(layout)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        listener.onOk(AmbilWarnaDialog.this, picked);
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        listener.onCancel(AmbilWarnaDialog.this);
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface d) {
                        listener.onCancel(AmbilWarnaDialog.this);
                    }
                })
                .create();
    }

    /** Shows the dialog. */
    public void show() {
        dialog.show();
    }
}
