/*
 * Each touch event rewrites the knob offset that onDraw reads and ends with a redraw. pan and tilt
 * keep the last reported values, so a listener call is made only when a rounded value changes,
 * while a release is always reported.
 */
package com.iss.taporic.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.iss.taporic.R;
import com.iss.taporic.data.Prefs;

/**
 * A stick drawn as a knob inside a circle. Dragging moves the knob, kept inside the circle, and
 * reports its offset from the centre as pan (right positive) and tilt (down positive), each from
 * -10 to 10 at the circle's edge; only changes are reported. Lifting the finger recentres the knob
 * and reports the release.
 */
public class JoyStickView extends View {
    private static final String tag = JoyStickView.class.getSimpleName();
    private static final boolean debug = false;

    /**
     * Value reported when the knob touches the circle's edge.
     */
    private static final int RANGE = 10;

    public interface JoyStickMovedListener {
        void OnMoved(int pan, int tilt);
        void OnReleased();
    }

    private final Paint basePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint knobPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private JoyStickMovedListener listener;
    // knob offset from the centre, in pixels
    private float knobX, knobY;
    /**
     * Last values sent to the listener, each within -RANGE to RANGE.
     */
    private int pan, tilt;

    public JoyStickView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Prefs.resolveColor(context, R.attr.trackpad_background_color));
        basePaint.setColor(Prefs.resolveColor(context, R.attr.trackpad_drawing_color));
        basePaint.setStyle(Paint.Style.STROKE);
        basePaint.setStrokeWidth(4f);
        knobPaint.setColor(Prefs.resolveColor(context, R.attr.trackpad_drawing_color));
    }

    public void setOnJoyStickMovedListener(JoyStickMovedListener listener) {
        this.listener = listener;
    }

    private float getRadius() {
        // Half the shorter side, so the base circle fits inside the view whatever its shape.
        return Math.min(getWidth(), getHeight()) / 2f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float radius = getRadius();
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, basePaint);
        // The knob's radius is a quarter of the base's, so at the edge it sticks out of the circle
        // by that much.
        canvas.drawCircle(getWidth() / 2f + knobX, getHeight() / 2f + knobY, radius / 4, knobPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                float radius = getRadius();
                knobX = event.getX() - getWidth() / 2f;
                knobY = event.getY() - getHeight() / 2f;
                float distance = (float) Math.hypot(knobX, knobY);
                // Scaling both offsets by radius / distance keeps the direction: with radius 100,
                // a touch 150 px right of centre puts the knob at (100, 0).
                if (distance > radius) {
                    knobX *= radius / distance;
                    knobY *= radius / distance;
                }
                // Example with radius 100: knobX 34 gives 3.4 and pan 3; knobX -35 gives -3.5,
                // which Math.round takes up to -3.
                int newPan = Math.round(knobX / radius * RANGE);
                int newTilt = Math.round(knobY / radius * RANGE);
                if ((newPan != pan) || (newTilt != tilt)) {
                    pan = newPan;
                    tilt = newTilt;
                    if (listener != null) {
                        listener.OnMoved(pan, tilt);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                knobX = knobY = 0;
                // Zeroing here means the next touch away from the centre is reported even if it
                // gives the same values as before the release.
                pan = tilt = 0;
                if (listener != null) {
                    listener.OnReleased();
                }
                break;
        }
        invalidate();
        // Consuming ACTION_DOWN is what makes the view receive the following move and up events.
        return true;
    }
}
