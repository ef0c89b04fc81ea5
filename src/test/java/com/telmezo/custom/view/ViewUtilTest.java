package com.telmezo.custom.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telmezo.custom.models.UserApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCanvas;

@RunWith(RobolectricTestRunner.class)
public class ViewUtilTest {
    private static final int PRIMARY = 0xFF804020, ACCENT = 0xFF10A050;

    private static ShadowCanvas _draw(View view) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888));
        view.layout(0, 0, 40, 40);
        view.draw(canvas);
        return shadowOf(canvas);
    }

    private static int _lastCircle(View view) {
        ShadowCanvas canvas = _draw(view);
        return canvas.getDrawnCircle(canvas.getCirclePaintHistoryCount() - 1).paint.getColor();
    }

    @Test
    public void eachViewTakesTheAppsColoursAndTheStatusBarItsDarkShade() {
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), android.support.v7.appcompat.R.style.Theme_AppCompat);
        UserApplication app = new UserApplication(PRIMARY, ACCENT);
        int[] scheme = new int[2];

        ProgressBar progress = new ProgressBar(context);
        MarkedSeekBar seek = new MarkedSeekBar(context, null);
        ImageButton imageButton = new ImageButton(context);
        ImageView image = new ImageView(context);
        RoundedImageView rounded = new RoundedImageView(context, null);
        CircularPlayButton play = new CircularPlayButton(context, null);
        CircularSpinner spinner = new CircularSpinner(context, null);
        Button button = new Button(context);
        Toolbar toolbar = new Toolbar(context);
        TabLayout tabs = new TabLayout(context) {
            @Override
            public void setSelectedTabIndicatorColor(int color) {
                scheme[0] = color;
            }
        };
        View view = new View(context);
        Window window = new Dialog(context).getWindow();
        SwipeRefreshLayout refresh = new SwipeRefreshLayout(context) {
            @Override
            public void setColorSchemeColors(int... colors) {
                scheme[1] = colors[0];
            }
        };
        TextView text = new TextView(context), links = new TextView(context), highlight = new TextView(context);

        ViewUtil.applyColor(context, app, progress);
        ViewUtil.applyColor(context, app, seek);
        ViewUtil.applyColor(context, app, imageButton);
        ViewUtil.applyColor(context, app, image);
        ViewUtil.applyColor(context, app, rounded);
        ViewUtil.applyColor(context, app, play);
        ViewUtil.applyColor(context, app, spinner);
        ViewUtil.applyColor(context, app, button);
        ViewUtil.applyColor(context, app, toolbar);
        ViewUtil.applyColor(context, app, tabs);
        ViewUtil.applyColor(context, app, view);
        ViewUtil.applyColor(context, app, window);
        ViewUtil.applyColor(context, app, refresh);
        ViewUtil.applyColor(context, app, text);
        ViewUtil.applyLinksColor(context, app, links);
        ViewUtil.applyHighlightColor(context, app, highlight);

        assertEquals(ACCENT, progress.getProgressTintList().getDefaultColor());
        assertEquals(ACCENT, progress.getSecondaryProgressTintList().getDefaultColor());
        assertEquals(ACCENT, progress.getIndeterminateTintList().getDefaultColor());
        assertEquals(PRIMARY, seek.getProgressTintList().getDefaultColor());
        assertEquals(PRIMARY, seek.getThumbTintList().getDefaultColor());
        assertEquals(PRIMARY, _draw(seek).getLastDrawnRect().paint.getColor());
        assertEquals(new PorterDuffColorFilter(PRIMARY, PorterDuff.Mode.MULTIPLY), imageButton.getColorFilter());
        assertEquals(new PorterDuffColorFilter(PRIMARY, PorterDuff.Mode.MULTIPLY), image.getColorFilter());
        assertEquals(PRIMARY, _lastCircle(rounded));
        assertEquals(ACCENT, _lastCircle(play));
        assertEquals(ACCENT, _draw(spinner).getDrawnArc(0).paint.getColor());
        assertEquals(ACCENT, button.getBackgroundTintList().getDefaultColor());
        assertEquals(PRIMARY, ((ColorDrawable) toolbar.getBackground()).getColor());
        assertEquals(PRIMARY, ((ColorDrawable) tabs.getBackground()).getColor());
        assertEquals(PRIMARY, ((ColorDrawable) view.getBackground()).getColor());
        assertEquals(0xFF603018, window.getStatusBarColor());
        assertEquals(ACCENT, scheme[0]);
        assertEquals(ACCENT, scheme[1]);
        assertEquals(PRIMARY, text.getCurrentTextColor());
        assertEquals(PRIMARY, links.getLinkTextColors().getDefaultColor());
        assertEquals(ACCENT, highlight.getCurrentTextColor());
    }

    @Test
    public void withoutAnAppTheBundledColoursAreUsed() {
        Context context = RuntimeEnvironment.getApplication();
        TextView text = new TextView(context), highlight = new TextView(context);
        Window window = new Dialog(context).getWindow();

        ViewUtil.applyColor(context, null, text);
        ViewUtil.applyHighlightColor(context, null, highlight);
        ViewUtil.applyColor(context, null, window);

        assertEquals(0xFF3F51B5, text.getCurrentTextColor());
        assertEquals(0xFFFF4081, highlight.getCurrentTextColor());
        assertEquals(0xFF2F3D88, window.getStatusBarColor());
    }
}
