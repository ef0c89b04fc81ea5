package com.telmezo.custom.common;

import android.graphics.Color;

/**
 * Shades of a Material palette whose 500 is the given colour: lower shades are mixed with white,
 * higher ones with black.
 */
public class MaterialPaletteGenerator {

    /**
     * @param color The colour, as shade 500
     * @param shade The shade, from 50 to 900
     * @return The colour of that shade, with the alpha of the given one
     */
    public static int getModifiedColor(int color, int shade) {
        if (shade < 500) {
            // 50 is 90% white
            return _mix(color, Color.WHITE, (500 - shade) / 500f);
        }

        // 900 is 50% black
        return _mix(color, Color.BLACK, (shade - 500) / 800f);
    }

    private static int _mix(int color, int with, float amount) {
        return Color.argb(
            Color.alpha(color),
            Math.round(Color.red(color) + (Color.red(with) - Color.red(color)) * amount),
            Math.round(Color.green(color) + (Color.green(with) - Color.green(color)) * amount),
            Math.round(Color.blue(color) + (Color.blue(with) - Color.blue(color)) * amount));
    }
}
