package com.iss.taporic.tools.scope;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.iss.taporic.R;
import com.iss.taporic.data.Prefs;

/**
 * Draws a magnitude spectrum as bars from the bottom edge, low frequencies on the left, a
 * magnitude of 1.0 reaching the top; the peak frequency is written in the top left corner.
 */
public class SpectrumView extends View {
    private static final String tag = SpectrumView.class.getSimpleName();
    private static final boolean debug = false;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float[] magnitudes = new float[0];
    private int peakFrequency;

    public SpectrumView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Prefs.resolveColor(context, R.attr.trackpad_background_color));
        paint.setColor(Prefs.resolveColor(context, R.attr.trackpad_drawing_color));
        paint.setTextSize(24f);
    }

    /**
     * The magnitudes are copied, since the FFT reuses its array.
     */
    public void setSpectrum(float[] magnitudes, int peakFrequency) {
        this.magnitudes = magnitudes.clone();
        this.peakFrequency = peakFrequency;
        invalidate();
    }

    /**
     * In Hz.
     */
    public int getPeakFrequency() {
        return peakFrequency;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        if (magnitudes.length == 0) {
            return;
        }
        // each column shows the largest of the bins that fall in it
        for (int x = 0; x < width; x++) {
            int from = x * magnitudes.length / width;
            int to = Math.max(from + 1, (x + 1) * magnitudes.length / width);
            float m = 0;
            for (int k = from; k < to; k++) {
                m = Math.max(m, magnitudes[k]);
            }
            canvas.drawLine(x, height, x, height - Math.min(m, 1f) * height, paint);
        }
        canvas.drawText(peakFrequency + " Hz", 4f, paint.getTextSize(), paint);
    }
}
