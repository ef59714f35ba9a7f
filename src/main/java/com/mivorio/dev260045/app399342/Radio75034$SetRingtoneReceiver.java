package com.mivorio.dev260045.app399342;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The broadcast receiver for processing messages from {@link SetRingtoneService}.
 */
public class Radio75034$SetRingtoneReceiver extends BroadcastReceiver {

    final Radio75034 activity;

    public Radio75034$SetRingtoneReceiver(Radio75034 activity) {
        this.activity = activity;
    }

    /**
     * Both actions are registered in onStart but ignored, so neither success nor failure of
     * setting a sound is reported to the user here.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev260045.app399342.SetRingtoneService.RINGTONE_SET".equals(action)) {
            // Nothing to do when the ringtone was set.
        } else if ("com.mivorio.dev260045.app399342.SetRingtoneService.ERROR".equals(action)) {
            // Nothing to do on error.
        }
    }

}
