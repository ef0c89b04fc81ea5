/*
 * Draws the seek bar, then a filled square mark at its left padding, vertically centred, in the
 * marks tint; setting the tint invalidates to redraw it.
 */
package com.telmezo.custom.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * A seek bar with a mark at its start, in the marks tint.
 */
public class MarkedSeekBar extends SeekBar {
    private final Paint _marksPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MarkedSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMarksTint(int color) {
        _marksPaint.setColor(color);
        invalidate();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The side is a quarter of the height: at 40 px high the square is 10 px, from y 15 to 25.
        float size = getHeight() / 4f;
        canvas.drawRect(getPaddingLeft(), (getHeight() - size) / 2, getPaddingLeft() + size, (getHeight() + size) / 2, _marksPaint);
    }
}
