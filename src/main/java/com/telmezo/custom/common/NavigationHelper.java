package com.telmezo.custom.common;

import android.content.Context;
import android.content.Intent;

import com.telmezo.custom.player.PlayerActivity;

public class NavigationHelper {

    /**
     * Opens the player screen; from a service context it starts a new task.
     */
    public static void openPlayer(Context context) {
        Intent intent = new Intent(context, PlayerActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
