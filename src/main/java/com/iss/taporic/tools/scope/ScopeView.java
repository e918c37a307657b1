package com.iss.taporic.tools.scope;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.iss.taporic.R;
import com.iss.taporic.data.Prefs;

/**
 * Draws the last buffer of samples as a waveform across the view's width, full scale reaching the
 * top and bottom edges.
 */
public class ScopeView extends View {
    private static final String tag = ScopeView.class.getSimpleName();
    private static final boolean debug = false;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private short[] samples = new short[0];

    public ScopeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Prefs.resolveColor(context, R.attr.trackpad_background_color));
        paint.setColor(Prefs.resolveColor(context, R.attr.trackpad_drawing_color));
    }

    /**
     * The samples are copied, since the recorder reuses its buffer.
     */
    public void setWaveform(short[] data, int size) {
        if (samples.length != size) {
            samples = new short[size];
        }
        System.arraycopy(data, 0, samples, 0, size);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (samples.length < 2) {
            return;
        }
        int width = getWidth();
        float middle = getHeight() / 2f;
        // one point per sample, spread over the width
        float step = (float) width / (samples.length - 1);
        float scale = middle / 32768f;
        float[] lines = new float[(samples.length - 1) * 4];
        for (int i = 0; i < samples.length - 1; i++) {
            lines[i * 4] = i * step;
            lines[i * 4 + 1] = middle - samples[i] * scale;
            lines[i * 4 + 2] = (i + 1) * step;
            lines[i * 4 + 3] = middle - samples[i + 1] * scale;
        }
        canvas.drawLines(lines, paint);
    }
}
