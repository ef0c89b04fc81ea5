/*
 * Draws a 270 degree arc whose start angle follows the clock and asks for a redraw on every
 * animation frame. This makes it turn once a second without timers or animators.
 */
package com.telmezo.custom.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A spinning arc in the foreground colour.
 */
public class CircularSpinner extends View {
    private final Paint _foregroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF _bounds = new RectF();

    public CircularSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        _foregroundPaint.setStyle(Paint.Style.STROKE);
        _foregroundPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
    }

    public void setForegroundColor(int color) {
        _foregroundPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Half the stroke width, so the stroke drawn on the bounds stays inside the view.
        float inset = _foregroundPaint.getStrokeWidth() / 2;
        // Maps each second onto a full turn: at 250 ms past the second, 250 * 0.36 gives 90
        // degrees.
        float angle = (System.currentTimeMillis() % 1000) * 0.36f;

        _bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawArc(_bounds, angle, 270, false, _foregroundPaint);
        // Requests the next frame from within onDraw, which keeps the spin going while the view is
        // drawn.
        postInvalidateOnAnimation();
    }
}
