/*
 * Shows the title and subtitle of the current content, read from the injected playback manager.
 * Injection must come before the manager is read. The texts are set in onResume, so they are read
 * again each time the screen returns to the foreground.
 */
package com.telmezo.custom.player;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.telmezo.custom.Application;
import com.telmezo.custom.prod.app_c_48231.R;
import com.telmezo.data.playback.PlaybackManager;

import javax.inject.Inject;

/**
 * The player screen: the title and subtitle of what plays.
 */
public class PlayerActivity extends Activity {

    @Inject
    PlaybackManager _playbackManager;

    private TextView _title;
    private TextView _subtitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The injector is set in Application.onCreate, which runs before any activity is created.
        Application.injector().inject(this);

        setContentView(R.layout.activity_player);
        _title = (TextView) findViewById(R.id.player_title);
        _subtitle = (TextView) findViewById(R.id.player_subtitle);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Views found in onCreate are always set by the time onResume runs.
        _title.setText(_playbackManager.getCurrentContentTitle());
        _subtitle.setText(_playbackManager.getCurrentContentSubtitle());
    }
}
