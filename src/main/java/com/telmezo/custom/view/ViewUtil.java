/*
 * Tints Android widgets and the status bar with an application's colour scheme, using the app's
 * own primary and accent colour resources when no UserApplication is given. Each applyColor
 * overload resolves a colour through getPrimaryColor, getAccentColor or getPrimaryColorDark and
 * then pushes it into the widget. On API 21 and above it uses tint lists, and below that it sets
 * colour filters on the widget's drawables. The class has no fields, so its methods can be called
 * in any order and from any screen.
 */
package com.telmezo.custom.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telmezo.custom.common.MaterialPaletteGenerator;
import com.telmezo.custom.models.UserApplication;
import com.telmezo.custom.prod.app_c_48231.R;

/**
 * View utilities
 */
public class ViewUtil {
    /**
     * Dims a disabled button to 40% opacity so the disabled state is visible even when the image
     * itself does not change.
     */
    public static void setEnabled(ImageButton button, boolean enabled) {
        button.setEnabled(enabled);
        button.setAlpha(enabled ? 1f : 0.4f);
    }

    /**
     * Uses the accent colour for the primary, secondary and indeterminate parts of the bar alike.
     */
    public static void applyColor(Context context, UserApplication application, ProgressBar progress) {
        int accentColor = getAccentColor(context, application);
        ColorStateList colorStates = ColorStateList.valueOf(accentColor);

        if (Build.VERSION.SDK_INT >= 21) {
            progress.setProgressTintList(colorStates);
            progress.setSecondaryProgressTintList(colorStates);
            progress.setIndeterminateTintList(colorStates);
        } else {
            // Tint lists are unavailable below API 21, so colour filters are set instead; SRC_IN
            // keeps the drawable's alpha shape and replaces its colour.
            if (progress.getIndeterminateDrawable() != null) {
                progress.getIndeterminateDrawable().setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
            }

            // Only a LayerDrawable has separate layers; this branch requires it to contain both
            // the android.R.id.progress and android.R.id.secondaryProgress layers, because each
            // found layer is tinted directly.
            if (progress.getProgressDrawable() != null && progress.getProgressDrawable() instanceof LayerDrawable) {
                Drawable primaryColor = ((LayerDrawable) progress.getProgressDrawable())
                        .findDrawableByLayerId(android.R.id.progress);

                primaryColor.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);

                Drawable secondaryColor = ((LayerDrawable) progress.getProgressDrawable())
                        .findDrawableByLayerId(android.R.id.secondaryProgress);

                secondaryColor.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
            }
        }
    }

    /**
     * Seek bars use the primary colour, not the accent, for the track, the thumb and the marks.
     */
    public static void applyColor(Context context, UserApplication application, MarkedSeekBar seek) {
        int primaryColor = getPrimaryColor(context, application);
        ColorStateList colorStates = ColorStateList.valueOf(primaryColor);

        if (Build.VERSION.SDK_INT >= 21) {
            seek.setProgressTintList(colorStates);
            seek.setThumbTintList(colorStates);
        } else {
            if (seek.getProgressDrawable() != null && seek.getProgressDrawable() instanceof LayerDrawable) {
                Drawable primaryLayerColor = ((LayerDrawable) seek.getProgressDrawable())
                        .findDrawableByLayerId(android.R.id.progress);

                primaryLayerColor.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);

                Drawable secondaryLayerColor = ((LayerDrawable) seek.getProgressDrawable())
                        .findDrawableByLayerId(android.R.id.secondaryProgress);

                secondaryLayerColor.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
            }

            // Below API 21 the thumb is always tinted, so the seek bar must have a thumb drawable.
            Drawable thumbColor = seek.getThumb();
            thumbColor.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }

        // Runs after either branch, so the marks are tinted on every API level.
        seek.setMarksTint(primaryColor);
    }

    public static void applyColor(Context context, UserApplication application, ImageButton image) {
        // MULTIPLY scales each pixel by the primary colour: white areas take the full colour and
        // black areas stay black.
        image.setColorFilter(getPrimaryColor(context, application), PorterDuff.Mode.MULTIPLY);
    }

    public static void applyColor(Context context, UserApplication application, ImageView image) {
        image.setColorFilter(getPrimaryColor(context, application), PorterDuff.Mode.MULTIPLY);
    }

    public static void applyColor(Context context, UserApplication application, RoundedImageView image) {
        image.setBorderColor(getPrimaryColor(context, application));
    }

    public static void applyColor(Context context, UserApplication application, CircularPlayButton wheel) {
        wheel.setBufferingForegroundColor(getAccentColor(context, application));
    }

    public static void applyColor(Context context, UserApplication application, CircularSpinner wheel) {
        wheel.setForegroundColor(getAccentColor(context, application));
    }

    /**
     * Buttons take the accent colour as their background.
     */
    public static void applyColor(Context context, UserApplication application, Button button) {
        int color = getAccentColor(context, application);

        if (Build.VERSION.SDK_INT >= 21) {
            button.setBackgroundTintList(ColorStateList.valueOf(color));

            // Below API 23, toggle the enabled state to force the background to refresh
            if (Build.VERSION.SDK_INT < 23) {
                boolean enabled = button.isEnabled();
                button.setEnabled(! enabled);
                button.setEnabled(enabled);
            }
        } else {
            // Below API 21 the background becomes a flat colour, so any shaped or stateful
            // background drawable is replaced.
            button.setBackgroundColor(color);
        }
    }

    public static void applyColor(Context context, UserApplication application, Toolbar toolbar) {
        toolbar.setBackgroundColor(getPrimaryColor(context, application));
    }

    /**
     * The tab bar background uses the primary colour and the selection indicator uses the accent,
     * so the indicator stands out against the bar.
     */
    public static void applyColor(Context context, UserApplication application, TabLayout tabbar) {
        tabbar.setBackgroundColor(getPrimaryColor(context, application));
        tabbar.setSelectedTabIndicatorColor(getAccentColor(context, application));
    }

    public static void applyColor(Context context, UserApplication application, View view) {
        view.setBackgroundColor(getPrimaryColor(context, application));
    }

    /**
     * The status bar uses a darkened primary colour; on devices below API 21 this call does
     * nothing.
     */
    public static void applyColor(Context context, UserApplication application, Window window) {
        if (Build.VERSION.SDK_INT >= 21) {
            window.setStatusBarColor(getPrimaryColorDark(context, application));
        }
    }

    public static void applyColor(Context context, UserApplication application, SwipeRefreshLayout refresh) {
        refresh.setColorSchemeColors(getAccentColor(context, application));
    }

    public static void applyColor(Context context, UserApplication application, TextView text) {
        text.setTextColor(getPrimaryColor(context, application));
    }

    public static void applyLinksColor(Context context, UserApplication application, TextView text) {
        text.setLinkTextColor(getPrimaryColor(context, application));
    }

    /**
     * Unlike the TextView applyColor overload, which uses the primary colour, this one colours the
     * text with the accent.
     */
    public static void applyHighlightColor(Context context, UserApplication application, TextView text) {
        text.setTextColor(getAccentColor(context, application));
    }

    /**
     * A null application selects the R.color.primary resource; otherwise the application's own
     * primary colour is returned.
     */
    public static int getPrimaryColor(Context context, UserApplication application) {
        return application != null ? application.getPrimaryColor() : ContextCompat.getColor(context, R.color.primary);
    }

    public static int getPrimaryColorDark(Context context, UserApplication application) {
        // Derived by MaterialPaletteGenerator.getModifiedColor from the resolved primary colour
        // with the argument 700, so it follows the same null-application fallback.
        return MaterialPaletteGenerator.getModifiedColor(getPrimaryColor(context, application), 700);
    }

    public static int getAccentColor(Context context, UserApplication application) {
        // A null application selects the R.color.accent resource.
        return application != null ? application.getAccentColor() : ContextCompat.getColor(context, R.color.accent);
    }
}
