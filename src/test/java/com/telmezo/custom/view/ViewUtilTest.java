/*
 * Checks that ViewUtil.applyColor and its link and highlight helpers paint each kind of widget
 * with the app's primary or accent colour, and fall back to bundled colours when no app is given.
 * One themed context and one UserApplication serve every widget. Colours are read back through
 * getters, through setter calls captured by overrides, or through Robolectric's record of what a
 * view drew. For the TextView the order of steps matters: its text colour is asserted before
 * applyHighlightColor overwrites it.
 */
package com.telmezo.custom.view;

import static com.telmezo.custom.view.ViewUtil.applyColor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.graphics.*;
import android.graphics.drawable.ColorDrawable;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.*;
import android.widget.*;

import com.telmezo.custom.models.UserApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCanvas;

@RunWith(RobolectricTestRunner.class)
public class ViewUtilTest {
    /**
     * The two values differ, so each assertion shows which of the two colours a widget took.
     */
    private static final int PRIMARY = 0xFF804020, ACCENT = 0xFF10A050;

    /** Robolectric's canvas records the shapes drawn and their paint. */
    private static ShadowCanvas _draw(View view) {
        Canvas canvas = new Canvas();
        // Gives the view a 40 by 40 size before drawing, so the custom views have an area to draw
        // their circle, arc or rect into.
        view.layout(0, 0, 40, 40);
        view.draw(canvas);
        return shadowOf(canvas);
    }

    private static int _background(View view) {
        // Throws ClassCastException when the background is anything but a plain ColorDrawable,
        // which fails the test.
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    @Test
    public void viewsTakeTheAppsOrTheBundledColoursAndTheStatusBarItsDarkShade() {
        // The appcompat and design widgets built below need an AppCompat theme, so the application
        // context is wrapped in one.
        Context c = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), android.support.v7.appcompat.R.style.Theme_AppCompat);
        UserApplication a = new UserApplication(PRIMARY, ACCENT);
        // Filled by the overrides below: index 0 takes the tab indicator colour and index 1 takes
        // the first swipe-refresh scheme colour.
        int[] seen = new int[2];

        ProgressBar progress = new ProgressBar(c);
        MarkedSeekBar seek = new MarkedSeekBar(c, null);
        ImageButton imageButton = new ImageButton(c);
        ImageView image = new ImageView(c);
        RoundedImageView rounded = new RoundedImageView(c, null);
        CircularPlayButton play = new CircularPlayButton(c, null);
        CircularSpinner spinner = new CircularSpinner(c, null);
        Button button = new Button(c);
        Toolbar toolbar = new Toolbar(c);
        TabLayout tabs = new TabLayout(c) {
            @Override public void setSelectedTabIndicatorColor(int color) { seen[0] = color; }
        };
        SwipeRefreshLayout refresh = new SwipeRefreshLayout(c) {
            @Override public void setColorSchemeColors(int... colors) { seen[1] = colors[0]; }
        };
        View view = new View(c);
        Window window = new Dialog(c).getWindow();
        TextView text = new TextView(c);

        applyColor(c, a, progress);
        applyColor(c, a, seek);
        applyColor(c, a, imageButton);
        applyColor(c, a, image);
        applyColor(c, a, rounded);
        applyColor(c, a, play);
        applyColor(c, a, spinner);
        applyColor(c, a, button);
        applyColor(c, a, toolbar);
        applyColor(c, a, tabs);
        applyColor(c, a, refresh);
        applyColor(c, a, view);
        applyColor(c, a, window);
        applyColor(c, a, text);
        ViewUtil.applyLinksColor(c, a, text);

        assertEquals(ACCENT, progress.getProgressTintList().getDefaultColor());
        assertEquals(PRIMARY, seek.getThumbTintList().getDefaultColor());
        // Besides the thumb tint, the last rect the seek bar draws must be painted PRIMARY.
        assertEquals(PRIMARY, _draw(seek).getLastDrawnRect().paint.getColor());
        assertEquals(new PorterDuffColorFilter(PRIMARY, PorterDuff.Mode.MULTIPLY), imageButton.getColorFilter());
        assertEquals(imageButton.getColorFilter(), image.getColorFilter());
        assertEquals(PRIMARY, _draw(rounded).getDrawnCircle(0).paint.getColor());
        assertEquals(ACCENT, _draw(play).getDrawnCircle(0).paint.getColor());
        assertEquals(ACCENT, _draw(spinner).getDrawnArc(0).paint.getColor());
        assertEquals(ACCENT, button.getBackgroundTintList().getDefaultColor());
        assertEquals(PRIMARY, _background(toolbar));
        assertEquals(PRIMARY, _background(tabs));
        // Both captured setter values must be ACCENT, while the tab strip's own background was
        // PRIMARY.
        assertArrayEquals(new int[] { ACCENT, ACCENT }, seen);
        assertEquals(PRIMARY, _background(view));
        // The expected shade matches PRIMARY with each channel times three quarters: 0x80 to 0x60,
        // 0x40 to 0x30, 0x20 to 0x18.
        assertEquals(0xFF603018, window.getStatusBarColor());
        assertEquals(PRIMARY, text.getCurrentTextColor());
        assertEquals(PRIMARY, text.getLinkTextColors().getDefaultColor());
        // Runs only after the PRIMARY text colour was checked, because highlighting replaces the
        // text colour with ACCENT.
        ViewUtil.applyHighlightColor(c, a, text);
        assertEquals(ACCENT, text.getCurrentTextColor());

        // Without app data, the bundled colours: accent #FF4081, primary #3F51B5 (700: #2F3D88)
        applyColor(c, null, window);
        ViewUtil.applyHighlightColor(c, null, text);
        // The window held PRIMARY's shade before, so this shows that a null app replaces the
        // earlier colour.
        assertEquals(0xFF2F3D88, window.getStatusBarColor());
        assertEquals(0xFFFF4081, text.getCurrentTextColor());
    }
}
