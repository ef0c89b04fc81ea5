/*
 * Draws the image, then a circular border over it with the border paint. A colour change
 * invalidates the view, so the border is redrawn.
 */
package com.telmezo.custom.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image with a round border in the border colour.
 */
public class RoundedImageView extends ImageView {
    private final Paint _borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        _borderPaint.setStyle(Paint.Style.STROKE);
        // A 2 dp stroke in pixels.
        _borderPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public void setBorderColor(int color) {
        _borderPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Taking the whole stroke width from the smaller side keeps the centred stroke inside the
        // view: 100x100 px at density 3 gives a 6 px stroke, radius 47, outer edge 50.
        float radius = (Math.min(getWidth(), getHeight()) - _borderPaint.getStrokeWidth()) / 2;
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, _borderPaint);
    }
}
