/*
 * Listens for the ringtone service's success and error broadcasts while the activity is started;
 * both actions are matched, but neither branch does anything, so no result reaches the screen.
 */
package com.mivorio.dev260045.app399342;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio75024$SetRingtoneReceiver extends BroadcastReceiver {
    final Radio75024 activity;

    public Radio75024$SetRingtoneReceiver(Radio75024 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev260045.app399342.SetRingtoneService.RINGTONE_SET".equals(action)) {
            
        } else if ("com.mivorio.dev260045.app399342.SetRingtoneService.ERROR".equals(action)) {
            
        }
    }
}
