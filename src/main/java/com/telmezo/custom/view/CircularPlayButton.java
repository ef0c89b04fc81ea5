/*
 * Draws the image button, then a ring over it with the buffering paint. A colour change calls
 * invalidate, so the ring is redrawn at once.
 */
package com.telmezo.custom.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * A play button always ringed in the buffering foreground colour.
 */
public class CircularPlayButton extends ImageButton {
    private final Paint _bufferingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CircularPlayButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        _bufferingPaint.setStyle(Paint.Style.STROKE);
        // A 3 dp stroke converted to pixels for the screen density.
        _bufferingPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
    }

    public void setBufferingForegroundColor(int color) {
        _bufferingPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The stroke is centred on the circle, so taking its full width from the smaller side
        // keeps the outer edge inside the view: 48x40 px at density 2 gives a 6 px stroke, radius
        // (40 - 6) / 2 = 17, outer edge 20.
        float radius = (Math.min(getWidth(), getHeight()) - _bufferingPaint.getStrokeWidth()) / 2;
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, _bufferingPaint);
    }
}
