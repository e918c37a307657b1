package com.iss.taporic.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.iss.taporic.R;
import com.iss.taporic.TrackPadActivity;
import com.iss.taporic.data.Prefs;

/**
 * Each finger move is sent as (dx, dy, 0): the whole pixels moved since the last send, as signed
 * bytes from -128 to 127 (a move of -3 goes as 0xfd). What a send leaves over is carried to the
 * next one. The finger's path since it went down is drawn.
 */
public class TrackPadView extends View {
    private static final String tag = TrackPadView.class.getSimpleName();
    private static final boolean debug = false;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private TrackPadActivity.TrackPadSender sender;
    // where the last send left the finger
    private float lastX, lastY;

    public TrackPadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Prefs.resolveColor(context, R.attr.trackpad_background_color));
        paint.setColor(Prefs.resolveColor(context, R.attr.trackpad_drawing_color));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4f);
    }

    /**
     * null stops the sending.
     */
    public void setSender(TrackPadActivity.TrackPadSender sender) {
        this.sender = sender;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawPath(path, paint);
    }

    /**
     * Reached for the events the activity's gesture listener leaves, moves among them.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                path.reset();
                path.moveTo(x, y);
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                path.lineTo(x, y);
                int dx = Math.max(-128, Math.min(127, (int) (x - lastX)));
                int dy = Math.max(-128, Math.min(127, (int) (y - lastY)));
                if (((dx != 0) || (dy != 0)) && (sender != null)) {
                    sender.send(new char[] { (char) (dx & 0xff), (char) (dy & 0xff), 0 });
                    lastX += dx;
                    lastY += dy;
                }
                break;
        }
        invalidate();
        return true;
    }
}
