package com.mivorio.dev260045.app399342;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Holds an activity reference but takes no action on any broadcast it receives.
 */
public class Radio75031$AudioCacheServiceReceiver extends BroadcastReceiver {
    Radio75031 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Audio cache broadcasts need no handling on this screen.
    }
}
