package com.mivorio.dev260045.app399342;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered in onStart for the ringtone service's result and error broadcasts. Both are received
 * and ignored.
 */
public class Radio75031$SetRingtoneReceiver extends BroadcastReceiver {
    final Radio75031 activity;

    public Radio75031$SetRingtoneReceiver(Radio75031 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if("com.mivorio.dev260045.app399342.SetRingtoneService.RINGTONE_SET".equals(action)) {
            // Nothing to update once the ringtone is set.
        } else if("com.mivorio.dev260045.app399342.SetRingtoneService.ERROR".equals(action)) {
            // Errors are not shown on this screen.
        }

    }
}
